package unnamed

/**
 * The app's link to the LINE messaging service.
 */
class LineManager
