package unnamed

/**
 * Getting the user's whole wish list.
 */
class GetWishList {

    /** Why the wish list could not be had. */
    data class Fail(val message: String)
}
