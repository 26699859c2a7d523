package unnamed

/**
 * The mappers' and the book manager's name for the date formats; they are [DateTimeUtils].
 */
typealias DateFormats = DateTimeUtils
