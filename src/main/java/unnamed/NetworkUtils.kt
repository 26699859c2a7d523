package unnamed

import android.content.Context
import android.net.ConnectivityManager

/**
 * The device's network: whether it is connected, and whether through mobile data.
 */
object NetworkUtils {

    @Suppress("DEPRECATION")
    private fun activeNetwork() =
        (AppLog.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    @JvmStatic
    fun isConnected(): Boolean = activeNetwork()?.isConnected == true

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isMobileData(): Boolean = activeNetwork()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } == true
}
