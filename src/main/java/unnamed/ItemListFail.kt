package unnamed

/**
 * Why a page of one of the user's lists could not be had.
 */
data class ItemListFail(val message: String)
