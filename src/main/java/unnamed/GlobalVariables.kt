package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.io.File

/**
 * The app-wide helpers under their older name; context and log go to [AppLog]. Also the book
 * files' folders, the device's id, and the notices that the user's books changed.
 */
object GlobalVariables {

    @JvmStatic
    fun getGlobalContext(): Context = AppLog.getAppContext()

    @JvmStatic
    fun log(tag: String, message: String?) = AppLog.log(tag, message)

    @JvmStatic
    fun printLog(message: String?) = AppLog.debug(message)

    @JvmStatic
    fun logDebug(message: String?) = AppLog.debug(message)

    @JvmStatic
    fun logInfo(tag: String, message: String?) = AppLog.info(tag, message)

    @JvmStatic
    fun logError(message: String?) = AppLog.error(message)

    /** Tells the app that a book of the user's changed. */
    @JvmStatic
    fun notifyBookChanged() = EventBusRegistrar.post(BookChangedEvent)

    /** Tells the app that the books on the shelf changed. */
    @JvmStatic
    fun notifyBookshelfChanged() = EventBusRegistrar.post(BookshelfChangedEvent)

    /** Deletes [file], a folder with all it holds. */
    @JvmStatic
    fun deleteFile(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun deleteDirectory(folder: File): Boolean = folder.deleteRecursively()

    /** The storage folder the user picked for books (a document tree URI), or null for the app's own. */
    @JvmStatic
    fun getStorageTreeUri(): String? =
        getGlobalContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("storage_tree_uri", null)

    /** The root folder of the users' book files. */
    @JvmStatic
    fun getSdcardPath(): String = Constants.BOOK_ROOT_PATH

    /** The device's id (Android ID), or "unknown" when it has none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceUuid(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
}
