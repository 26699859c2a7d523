package unnamed

/**
 * The answer could not be read.
 */
object GetMultipleCacheInvalidData : GetMultipleCacheFail()
