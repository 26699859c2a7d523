package unnamed

/**
 * The row has no books on this page.
 */
object CacheItemsEmptyFail : CacheItemsFail()
