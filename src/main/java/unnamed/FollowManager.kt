package unnamed

/**
 * Follows and unfollows authors and publishers for the signed-in user.
 */
class FollowManager(val userManager: IUserManager) : IFollowManager {

    /** Ids of the authors and publishers whose follow request is still waiting. */
    val pendingIds = mutableSetOf<Int>()

    /**
     * A follow request of [followManager] for the author or publisher [targetId].
     */
    class FollowRequest(val followManager: FollowManager, val targetId: Int)
}
