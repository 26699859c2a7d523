package unnamed

/**
 * The view models' name for [LocalizationHelper].
 */
object ResourceHelper {

    fun getString(resId: Int): String = LocalizationHelper.getLocalizedString(resId)
}
