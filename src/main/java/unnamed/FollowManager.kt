package unnamed

/**
 * Follows and unfollows authors and publishers for the signed-in user.
 */
class FollowManager(val userManager: IUserManager) : IFollowManager
