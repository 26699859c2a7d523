package unnamed

/**
 * The app's texts in the user's language, from its string resources.
 */
object LocalizationHelper {

    fun getLocalizedString(resId: Int): String = AppLog.getAppContext().getString(resId)

    fun getString(resId: Int): String = getLocalizedString(resId)
}
