package unnamed

/**
 * Posted when a book of the user's changed on the device.
 */
object BookChangedEvent
