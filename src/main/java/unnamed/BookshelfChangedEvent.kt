package unnamed

/**
 * Posted when the books on the user's shelf changed.
 */
object BookshelfChangedEvent
