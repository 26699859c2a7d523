package unnamed

/**
 * The outcome of adding a book to or taking it off the wish list, with the server's message when
 * it failed.
 */
class WishListUpdateResult(private val success: Boolean, private val message: String? = null) {

    fun isSuccess(): Boolean = success

    fun getMessage(): String? = message
}
