package unnamed

/**
 * The user's genre tags.
 */
class TagManager : ITagManager
