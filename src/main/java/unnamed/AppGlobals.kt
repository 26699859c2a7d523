package unnamed

import android.content.Context

/**
 * The store screens' name for the app's context and log; both go to [AppLog].
 */
object AppGlobals {

    @JvmStatic
    fun getGlobalContext(): Context = AppLog.getAppContext()

    @JvmStatic
    fun log(message: String?) = AppLog.debug(message)
}
