package unnamed

/**
 * Hears how a downloader's work goes, from its start to its end.
 */
interface DownloaderCallback {
    fun onDownloadStarted(downloader: Downloader)
    fun onDownloadProgress(downloader: Downloader)
    fun onDownloadCompleted(downloader: Downloader)
    fun onDownloadCanceled(downloader: Downloader)
    fun onDownloadFailed(downloader: Downloader, errorCode: Int, errorMsg: String)
}
