package unnamed

/**
 * Follows and unfollows authors and publishers, and keeps the user's wish list.
 */
interface IFollowManager : WishListRepository
