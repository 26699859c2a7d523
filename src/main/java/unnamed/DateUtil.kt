package unnamed

/**
 * The download manager's and the sync's name for the date helpers; they are [DateTimeUtils].
 */
typealias DateUtil = DateTimeUtils
