package unnamed

/**
 * The shelf's name for the app's string resources.
 */
typealias UIUtils = ResourceStrings
