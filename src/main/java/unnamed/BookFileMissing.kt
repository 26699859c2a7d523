package unnamed

/**
 * The book's file is not on the device: the reader fetches it.
 */
object BookFileMissing : OpenBookFailure()
