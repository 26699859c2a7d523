package unnamed

/**
 * The user's genre tags.
 */
interface ITagManager
