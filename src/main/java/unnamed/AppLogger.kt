package unnamed

/**
 * The mappers' name for the app's log and helpers; it is [AppLog].
 */
typealias AppLogger = AppLog
