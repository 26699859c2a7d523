package unnamed

/**
 * Why a book cannot be opened.
 */
sealed class OpenBookFailure
