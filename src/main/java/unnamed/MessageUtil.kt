package unnamed

import android.content.Context

/**
 * Tells the user a short message.
 */
object MessageUtil {

    @JvmStatic
    fun show(context: Context?, message: String) = ToastUtil.show(message, context ?: AppLog.getAppContext())
}
