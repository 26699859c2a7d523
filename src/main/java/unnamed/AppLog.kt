package unnamed

import android.content.Context
import android.util.Log
import android.util.TypedValue
import java.io.File
import java.util.Date

/**
 * Holds the app's context and writes the app's log onto [android.util.Log]; also the book files'
 * root folder and the dates the sync writes, the screen's size, the signed-in user's profile as last
 * loaded, and the debug mode ("meb.debug").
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
    fun trace(message: String?) = trace(DEFAULT_TAG, message)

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

    /** Whether the app runs in debug mode, which lists each book of a search on its own. */
    @JvmStatic
    var isDebugMode: Boolean = System.getProperty("meb.debug") == "true"

    /** The signed-in user as [loadUserProfile] last found him, or null. */
    @JvmStatic
    var userProfile: User? = null
        private set

    /** The bundle the signed-in user belongs to as [loadUserProfile] last found it, or null for none. */
    @JvmField
    var bundleInfo: BundleInfo? = null

    /** Loads the signed-in user and his bundle. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun loadUserProfile(context: Context?) {
        userProfile = getUserManager().currentUser
        bundleInfo = DatabaseUtil.read {
            rawQuery("SELECT bundle_type FROM users WHERE is_current = 1 AND bundle_type >= 0", null).use {
                if (it.moveToFirst()) BundleInfo(it.getInt(0)) else null
            }
        }
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getScreenWidthDp(context: Context): Float = context.resources.configuration.screenWidthDp.toFloat()

    @JvmStatic
    fun getScreenHeightDp(context: Context): Float = context.resources.configuration.screenHeightDp.toFloat()

    /** [dp] density-independent pixels in the screen's pixels. */
    @JvmStatic
    fun toPixels(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** Whether the screen is a tablet's (at least 600 dp on its shorter side). */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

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
