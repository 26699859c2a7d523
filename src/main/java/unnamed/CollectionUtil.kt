package unnamed

/**
 * Defaults for values a response may leave out.
 */
object CollectionUtil {
    /** The number, or 0 when it is null. */
    fun orZero(value: Int?): Int = value ?: 0

    /** The text, or empty text when it is null. */
    fun orNull(value: String?): String = value ?: ""

    /** The app's text [id]. */
    @JvmStatic
    fun getString(id: Int): String = AppLog.getAppContext().getString(id)
}
