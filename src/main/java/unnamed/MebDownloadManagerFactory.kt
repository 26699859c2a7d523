/*
 * Builds the download manager from the locator's user manager and book manager.
 */
package unnamed

object MebDownloadManagerFactory : Function0<DownloadManager> {
    override fun invoke(): DownloadManager = DownloadManager(getUserManager(), getMyBookManager())
}
