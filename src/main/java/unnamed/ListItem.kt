package unnamed

/**
 * An item of a list screen.
 */
abstract class ListItem
