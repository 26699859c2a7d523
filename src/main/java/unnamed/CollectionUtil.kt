package unnamed

/**
 * Defaults for values a response may leave out, and the app's texts.
 */
object CollectionUtil {
    /** The number, or 0 when it is null. */
    fun orZero(value: Int?): Int = value ?: 0

    /** The text, or empty text when it is null. */
    fun orEmpty(value: String?): String = value ?: ""

    /** The number with [decimals] decimals, rounded half up, as text. */
    fun formatDecimal(value: Double, decimals: Int): String =
        java.math.BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString()

    /** The value when [condition] holds, else null. */
    fun <T> ifTrue(condition: Boolean, value: T): T? = if (condition) value else null

    /** The value, or what [other] gives when it is null. */
    fun <T> orElse(value: T?, other: () -> T): T = value ?: other()

    /** The app's text [id]. */
    @JvmStatic
    fun getString(id: Int): String = AppLog.getContext().getString(id)
}
