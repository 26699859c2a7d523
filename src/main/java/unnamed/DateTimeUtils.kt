package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's dates: the server's and the tables' format "yyyy-MM-dd HH:mm:ss", the short date
 * "yyyy-MM-dd", and the clock. The device clock stands for the server's.
 */
object DateTimeUtils {

    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun now(): Date = Date()

    @JvmStatic
    fun serverNow(): Date = Date(System.currentTimeMillis() + getServerTimeOffset())

    /** The server's clock less the device's, in milliseconds. */
    @JvmStatic
    fun getServerTimeOffset(): Long = 0L

    /** [text] read as date and time, or null when it is missing or of another format. */
    @JvmStatic
    fun getDateTimeOldAlgorithm(text: String?): Date? = text?.let { parseDate(it) }

    @JvmStatic
    fun parseDate(text: String): Date? = try {
        getDateFormat().parse(text)
    } catch (e: ParseException) {
        null
    }

    /** The milliseconds from now until [date]; negative once it is past. */
    @JvmStatic
    fun millisUntil(date: Date): Long = date.time - now().time

    @JvmStatic
    fun formatDateTime(date: Date): String = getDateFormat().format(date)

    @JvmStatic
    fun formatDate(date: Date): String = getDateFormat().format(date)

    @JvmStatic
    fun format(date: Date): String = getDateFormat().format(date)

    @JvmStatic
    fun getDateFormat(): SimpleDateFormat = SimpleDateFormat(DATE_TIME, Locale.US)

    @JvmStatic
    fun lastOpenDateFormat(): SimpleDateFormat = getDateFormat()

    @JvmStatic
    fun expiredDateFormat(): SimpleDateFormat = getDateFormat()

    @JvmStatic
    fun isoShortDate(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}
