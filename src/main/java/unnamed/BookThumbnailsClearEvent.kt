package unnamed

/**
 * Posted on the app's event bus when the cached book covers are cleared.
 */
class BookThumbnailsClearEvent
