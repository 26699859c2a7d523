package unnamed

/**
 * Posted on the app's event bus when a follow changes or a follow request ends.
 */
class FollowStateChangedEvent
