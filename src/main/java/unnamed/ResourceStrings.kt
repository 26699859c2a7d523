package unnamed

/**
 * The app's string resources.
 */
object ResourceStrings {

    @JvmStatic
    fun getString(id: Int): String = AppLog.getAppContext().getString(id)
}
