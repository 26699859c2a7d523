package unnamed

/**
 * Posted when the files of books were deleted, so their downloads stop.
 */
class BookFileDeletedEvent(val bookIds: List<Int>)
