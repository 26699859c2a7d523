package unnamed

/**
 * The book's file on the device cannot be read: the reader fetches it again.
 */
object BookFileCorrupted : OpenBookFailure()
