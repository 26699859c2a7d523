package unnamed

import android.content.Context
import android.util.Log

/**
 * Holds the app's context and writes the app's log onto [android.util.Log].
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
}
