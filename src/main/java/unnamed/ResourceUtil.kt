package unnamed

/**
 * The app's texts, filled in.
 */
object ResourceUtil {

    /** The app's text [id], with [args] in its places. */
    @JvmStatic
    fun getString(id: Int, vararg args: Any?): String = AppLog.getAppContext().getString(id, *args)
}
