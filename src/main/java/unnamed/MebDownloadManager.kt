package unnamed

/**
 * The shelf's name for the app's download manager.
 */
typealias MebDownloadManager = DownloadManager
