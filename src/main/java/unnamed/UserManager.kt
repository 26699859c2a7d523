package unnamed

/**
 * Keeps the signed-in user in the users table: the row marked current. The books and series each
 * user has hidden are kept in the hidden_books and hidden_series tables.
 */
class UserManager : IUserManager {

    override val currentUser: User?
        get() = DatabaseUtil.read {
            rawQuery("SELECT user_name, user_id, token FROM users WHERE is_current = 1", null).use {
                if (it.moveToFirst()) User(it.getString(0), it.getInt(1), it.getString(2)) else null
            }
        }

    override fun getUserId(): String? = currentUser?.userId?.toString()

    override fun isHiddenBook(bookId: Int): Boolean = isHidden("SELECT 1 FROM hidden_books WHERE user_name = ? AND book_id = ?", bookId)

    override fun isHiddenSeries(seriesId: Int): Boolean = isHidden("SELECT 1 FROM hidden_series WHERE user_name = ? AND series_id = ?", seriesId)

    private fun isHidden(query: String, id: Int): Boolean {
        val userName = currentUser?.username ?: return false
        return DatabaseUtil.read { rawQuery(query, arrayOf(userName, id.toString())).use { it.moveToFirst() } }
    }
}
