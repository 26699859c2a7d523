package unnamed

/**
 * Posted when the sync of the user's books moves to another state.
 */
class SyncStateChangedEvent(
        val state: SyncState,
        val hasNewBooks: Boolean,
        val hasRemovedBooks: Boolean,
        val hasInactiveBooks: Boolean
)
