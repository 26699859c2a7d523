package unnamed

/**
 * Posted when a book of the user's cloud library has changed, e.g. after a purchase.
 */
class BookInCloudUpdatedEvent
