package unnamed

/**
 * The book is large and the network is mobile data: the user confirms the download.
 */
object ConfirmLargeDownload : OpenBookAction()
