package unnamed

import android.content.Context
import android.widget.Toast

/**
 * Shows short messages to the user.
 */
object ToastUtil {

    @JvmStatic
    fun show(message: String, context: Context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Whether the device is connected to a network. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtils.isConnected()
}
