package unnamed

/**
 * The book must be downloaded and there is no network, or the download could not start.
 */
object NetworkUnavailable : OpenBookFailure()
