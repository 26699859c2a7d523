package unnamed

/**
 * The outcome handed to a caller waiting for a follow request.
 */
data class FollowResult(val success: Boolean)
