package unnamed

/**
 * Hears a download's progress, in percent.
 */
interface DownloadProgressListener {
    fun onDownloadProgress(downloader: Downloader, progress: Double)
}
