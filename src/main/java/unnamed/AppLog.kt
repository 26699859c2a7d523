package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Date

/**
 * Holds the app's context and writes the app's log onto [android.util.Log]; also the book files'
 * root folder and the dates the sync writes.
 */
object AppLog {

    private const val DEFAULT_TAG = "MEB"

    private lateinit var appContext: Context

    @JvmStatic
    fun setAppContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun getAppContext(): Context = appContext

    @JvmStatic
    fun getContext(): Context = appContext

    @JvmStatic
    fun log(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun log(message: String?) = log(DEFAULT_TAG, message)

    @JvmStatic
    fun debug(message: String?) {
        Log.d(DEFAULT_TAG, message.toString())
    }

    @JvmStatic
    fun trace(tag: String, message: String?) {
        Log.v(tag, message.toString())
    }

    @JvmStatic
    fun verbose(tag: String, message: String?) {
        Log.v(tag, message.toString())
    }

    @JvmStatic
    fun info(tag: String, message: String?) {
        Log.i(tag, message.toString())
    }

    @JvmStatic
    fun warn(message: String?) {
        Log.w(DEFAULT_TAG, message.toString())
    }

    @JvmStatic
    fun error(message: String?) {
        Log.e(DEFAULT_TAG, message.toString())
    }

    /** The root folder of the users' book files. */
    @JvmStatic
    fun getBookRootPath(): String = Constants.BOOK_ROOT_PATH

    /** Deletes [folder] with all it holds. */
    @JvmStatic
    fun deleteFolder(folder: File): Boolean = folder.deleteRecursively()

    /** [date] as date and time ("yyyy-MM-dd HH:mm:ss"). */
    @JvmStatic
    fun formatDate(date: Date): String = DateTimeUtils.formatDateTime(date)

    /** [date] as the server's buy dates are written, so the two compare as text. */
    @JvmStatic
    fun toLocalDateString(date: Date): String = DateTimeUtils.formatDateTime(date)

    /** Whether the user's book [bookId] has been withdrawn from the user: it is on the shelf but not active. */
    @JvmStatic
    fun isBlocked(bookId: Int): Boolean = getMyBookManager().getBook(bookId)?.getIsActive() == false

    /** Whether the user's book [bookId] is on the shelf with its reading period over. */
    @JvmStatic
    fun isExpired(bookId: Int): Boolean = getMyBookManager().let { manager ->
        manager.getBook(bookId)?.let { manager.isBorrowExpired(it) } ?: false
    }
}
