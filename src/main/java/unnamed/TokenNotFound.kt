package unnamed

/**
 * Nobody is signed in.
 */
object TokenNotFound : OpenBookFailure()
