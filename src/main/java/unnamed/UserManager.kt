package unnamed

/**
 * Keeps the signed-in user in the users table: the row marked current.
 */
class UserManager : IUserManager {

    override val currentUser: User?
        get() = DatabaseUtil.read {
            rawQuery("SELECT user_name, user_id, token FROM users WHERE is_current = 1", null).use {
                if (it.moveToFirst()) User(it.getString(0), it.getInt(1), it.getString(2)) else null
            }
        }
}
