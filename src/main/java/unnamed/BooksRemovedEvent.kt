package unnamed

/**
 * Posted when books left the user's shelf.
 */
class BooksRemovedEvent(val bookIds: List<Int>)
