package unnamed

/**
 * The sync's name for the date format; it is [DateTimeUtils].
 */
typealias DateFormatUtil = DateTimeUtils
