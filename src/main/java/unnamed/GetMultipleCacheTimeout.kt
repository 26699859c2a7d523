package unnamed

/**
 * The server did not answer in time.
 */
object GetMultipleCacheTimeout : GetMultipleCacheFail()
