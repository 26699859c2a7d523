package unnamed

/**
 * Follows and unfollows authors and publishers.
 */
interface IFollowManager
