/*
 * Short Calendar accessors and factories based on the default-zone, default-locale instance.
 */
package unnamed

import java.util.Calendar

var Calendar.day: Int
    get() = get(Calendar.DAY_OF_MONTH)
    set(value) = set(Calendar.DAY_OF_MONTH, value)

/**
 * Calendar.MONTH is zero-based, so January reads as 0.
 */
val Calendar.month: Int
    get() = get(Calendar.MONTH)

val Calendar.year: Int
    get() = get(Calendar.YEAR)

fun currentCalendar(): Calendar = Calendar.getInstance()

fun calendarFromMillis(millis : Long) = currentCalendar().apply {
    timeInMillis = millis
}
