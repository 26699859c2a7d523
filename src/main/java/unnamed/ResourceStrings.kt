package unnamed

/**
 * The app's string resources.
 */
object ResourceStrings {

    @JvmStatic
    fun getString(id: Int): String = AppLog.getAppContext().getString(id)

    /** The string [id] with [args] put in its placeholders. */
    @JvmStatic
    fun formatString(id: Int, vararg args: Any?): String = AppLog.getAppContext().getString(id, *args)
}
