package unnamed

import android.content.Context

/**
 * The app-wide helpers under their older name; context and log go to [AppLog].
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
}
