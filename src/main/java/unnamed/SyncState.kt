package unnamed

/**
 * Where the sync of the user's books stands: idle, fetching the list, or updating the books.
 */
sealed class SyncState {

    /** No sync running; also the state a finished sync returns to. */
    object Idle : SyncState()

    /** Fetching the list of [count] books from the server. */
    data class Fetching(val count: Int) : SyncState()

    /** [progress] of [total] books written, or -1 before the first. */
    data class Updating(val progress: Int = -1, val total: Int) : SyncState()
}
