package unnamed

/**
 * Keeps the signed-in user in the users table: the row marked current. The same user is handed
 * out while that row stays current, so what the app sets on it holds until another user signs in.
 * The books and series each user has hidden are kept in the hidden_books and hidden_series tables.
 */
class UserManager : IUserManager {

    private var user: User? = null

    override val currentUser: User?
        get() = DatabaseUtil.read {
            rawQuery("SELECT user_name, user_id, token, mybooks_version FROM users WHERE is_current = 1", null).use {
                if (!it.moveToFirst()) {
                    null
                } else {
                    user?.takeIf { known -> known.username == it.getString(0) && known.token == it.getString(2) }
                        ?: User(it.getString(0), it.getInt(1), it.getString(2), it.getInt(3))
                }
            }
        }.also { user = it }

    override fun setLastSyncDatetime(datetime: ByteArray?) = DatabaseUtil.write {
        execSQL("UPDATE users SET last_sync_datetime = ? WHERE is_current = 1", arrayOf<Any?>(datetime))
    }

    override fun setBundleType(bundleType: Int) = DatabaseUtil.write {
        execSQL("UPDATE users SET bundle_type = ? WHERE is_current = 1", arrayOf<Any>(bundleType))
    }

    override fun setAlwaysAllowDownload() = DatabaseUtil.write {
        execSQL("UPDATE users SET always_allow_download = 1 WHERE is_current = 1")
    }

    override fun getUserId(): String? = currentUser?.userId?.toString()

    override fun isHiddenBook(bookId: Int): Boolean = isHidden("SELECT 1 FROM hidden_books WHERE user_name = ? AND book_id = ?", bookId)

    override fun isHiddenSeries(seriesId: Int): Boolean = isHidden("SELECT 1 FROM hidden_series WHERE user_name = ? AND series_id = ?", seriesId)

    private fun isHidden(query: String, id: Int): Boolean {
        val userName = currentUser?.username ?: return false
        return DatabaseUtil.read { rawQuery(query, arrayOf(userName, id.toString())).use { it.moveToFirst() } }
    }
}
