package unnamed

/**
 * The kind of a pack of books: the issues of a series, or of a magazine's subscription.
 */
enum class PackType(val value: Int) {
    SERIES(0),
    MAGAZINE(1)
}
