package unnamed

/**
 * A sync of the user's books that went through: the books it wrote; [isPartial] while more
 * results of the same sync are to come.
 */
data class SyncSuccess(val newBooks: List<Book2>, val isPartial: Boolean = false)
