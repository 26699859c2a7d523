package unnamed

/**
 * Why a store page's rows could not be had.
 */
sealed class GetMultipleCacheFail
