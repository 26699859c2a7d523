package unnamed

/**
 * A signed-in user of the store, as kept in the users table.
 */
class User(
        @get:JvmName("getUserName")
        val username: String,
        val userId: Int,
        val token: String?
)
