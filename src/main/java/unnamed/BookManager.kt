package unnamed

/**
 * The user's books on this device: what the shelf, downloads and store read and change.
 */
interface BookManager
