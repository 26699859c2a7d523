package unnamed

import android.os.StatFs

/**
 * The device's storage for book files.
 */
object StorageUtils {

    /** The bytes free where books are kept, or 0 when that cannot be told. */
    @JvmStatic
    fun getAvailableBytes(): Long = try {
        StatFs(AppLog.getAppContext().filesDir.path).availableBytes
    } catch (e: IllegalArgumentException) {
        0L
    }
}
