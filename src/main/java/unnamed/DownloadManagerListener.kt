package unnamed

/**
 * Hears the download manager's queue change, on the main thread.
 */
interface DownloadManagerListener {
    fun onDownloadsQueued(manager: DownloadManager, downloads: List<Downloader>)
    fun onDownloadStarted(manager: DownloadManager, downloader: Downloader)
    fun onDownloadCompleted(manager: DownloadManager, downloader: Downloader)
    fun onDownloadsRemoved(manager: DownloadManager, downloads: List<Downloader>)
    fun onDownloadFailed(manager: DownloadManager, downloader: Downloader, errorCode: Int, errorMsg: String)
}
