package unnamed

/**
 * A book's table of contents as the mybooks table keeps it: JSON text.
 */
class BookToc(val json: String)
