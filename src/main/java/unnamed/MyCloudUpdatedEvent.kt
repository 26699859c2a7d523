package unnamed

/**
 * Posted when the user's cloud library has been reloaded.
 */
class MyCloudUpdatedEvent
