package unnamed

/**
 * Knows the user signed in on this device.
 */
interface IUserManager {

    /** The signed-in user, or null when nobody is signed in. */
    val currentUser: User?

    /** The signed-in user's token, or null. */
    fun token(): String? = currentUser?.token

    /** Whether nobody with an account is signed in. */
    fun isGuestUser(): Boolean = currentUser?.isGuest ?: true

    /** Keeps the server's time of the signed-in user's last sync of books. */
    fun setLastSyncDatetime(datetime: ByteArray?)

    /** Keeps the kind of bundle the server says the signed-in user has. */
    fun setBundleType(bundleType: Int)

    /** The signed-in user's id as the server takes it, or null when nobody is signed in. */
    fun getUserId(): String?

    /** Whether the signed-in user has hidden the book [bookId]. */
    fun isHiddenBook(bookId: Int): Boolean

    /** Whether the signed-in user has hidden the series [seriesId]. */
    fun isHiddenSeries(seriesId: Int): Boolean

    /** Keeps that the signed-in user lets books download over mobile data without asking again. */
    fun setAlwaysAllowDownload()
}
