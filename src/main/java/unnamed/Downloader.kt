package unnamed

/**
 * The download of one book's file, as the download manager drives it.
 */
interface Downloader {
    fun getId(): Int?
    fun getState(): DownloadState
    fun start()
    fun pause()
    fun resume()
    fun canResume(): Boolean
    fun resumePartial()
    fun cancel()
    fun removeCallback(callback: DownloaderCallback)
    fun addProgressListener(listener: DownloadProgressListener)
    fun removeProgressListener(listener: DownloadProgressListener)
}
