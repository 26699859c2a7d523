package unnamed

/**
 * The book's file is of a kind this app cannot read.
 */
object UnsupportedBookFile : OpenBookFailure()
