package unnamed

/**
 * Why the user's wish and follow lists could not be had.
 */
data class WishFollowListFail(val message: String)
