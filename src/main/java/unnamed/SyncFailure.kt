package unnamed

/**
 * Why the sync of the user's books failed.
 */
sealed class SyncFailure {

    /** The sync failed for the reason in [message]. */
    data class Error(val message: String) : SyncFailure()
}
