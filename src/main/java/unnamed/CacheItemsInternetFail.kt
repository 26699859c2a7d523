package unnamed

/**
 * The server could not be reached.
 */
object CacheItemsInternetFail : CacheItemsFail()
