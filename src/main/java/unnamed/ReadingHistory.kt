package unnamed

/**
 * One book read on a day, as the reading_history table keeps it.
 */
data class ReadingHistory(val bookId: String, val date: String)
