package unnamed

/**
 * A collection the shelf can show instead of its books: all books, the latest read, one of the
 * user's own collections, or the user's books in the cloud.
 */
sealed class ShelfCollection {
    object AllBooks : ShelfCollection()
    object LatestRead : ShelfCollection()
    object MyCloud : ShelfCollection()

    /** The user's collection [id]. */
    class Custom(private val id: Int) : ShelfCollection() {
        fun getId(): Int = id
    }
}
