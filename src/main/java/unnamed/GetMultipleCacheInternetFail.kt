package unnamed

/**
 * The server could not be reached.
 */
object GetMultipleCacheInternetFail : GetMultipleCacheFail()
