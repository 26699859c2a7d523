package unnamed

/**
 * The page has no rows.
 */
object GetMultipleCacheEmptyData : GetMultipleCacheFail()
