package unnamed

/**
 * The server answered without data.
 */
object GetMultipleCacheServerFail : GetMultipleCacheFail()
