package unnamed

/**
 * A signed-in user of the store, as kept in the users table. [mybooksVersion] is the version of the
 * user's books this device holds; a user without a token is a guest.
 */
class User(
        @get:JvmName("getUserName")
        val username: String,
        val userId: Int,
        val token: String?,
        var mybooksVersion: Int = 0
) {
    /** The public address the server last saw, and the server's time then. */
    var publicIpAddress: String? = null
    var publicIpCaptureDatetime: String? = null

    val isGuest: Boolean
        get() = token.isNullOrEmpty()

    /** The user's id as the signatures of the user's data name it. */
    val memberId: String
        get() = userId.toString()
}
