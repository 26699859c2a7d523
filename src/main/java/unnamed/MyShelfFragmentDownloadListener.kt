package unnamed

/**
 * Keeps the shelf's rows in step with the download manager: a row is redrawn when its book's
 * download is queued, starts, ends or is removed (its book's files counted again when it ends), and
 * shows the download's progress meanwhile.
 */
class MyShelfFragmentDownloadListener(private val presenter: MyShelfFragmentPresenter) :
    DownloadManagerListener, DownloadProgressListener {

    override fun onDownloadsQueued(manager: DownloadManager, downloads: List<Downloader>) {
        downloads.forEach {
            it.removeProgressListener(this)
            it.addProgressListener(this)
            refresh(it)
        }
    }

    override fun onDownloadStarted(manager: DownloadManager, downloader: Downloader) = refresh(downloader)

    override fun onDownloadCompleted(manager: DownloadManager, downloader: Downloader) = end(downloader)

    override fun onDownloadsRemoved(manager: DownloadManager, downloads: List<Downloader>) = downloads.forEach(::end)

    override fun onDownloadFailed(manager: DownloadManager, downloader: Downloader, errorCode: Int, errorMsg: String) = end(downloader)

    /** Progress comes from the download's thread, so the row is told on the main thread. */
    override fun onDownloadProgress(downloader: Downloader, progress: Double) {
        val bookId = downloader.getId() ?: return
        UiScope.launchJob { presenter.view?.showDownloadProgress(bookId, progress) }
    }

    private fun end(downloader: Downloader) {
        downloader.removeProgressListener(this)
        downloader.getId()?.let {
            getMyBookManager().getBook(it)?.updateLoadedFileCount()
            presenter.view?.showDownloadProgress(it, -1.0)
        }
        refresh(downloader)
    }

    private fun refresh(downloader: Downloader) {
        downloader.getId()?.let { presenter.scrollToBook(it) }
    }
}
