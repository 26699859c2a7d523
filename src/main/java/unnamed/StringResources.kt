package unnamed

/**
 * The presenters' name for [LocalizationHelper].
 */
object StringResources {

    fun get(resId: Int): String = LocalizationHelper.getLocalizedString(resId)
}
