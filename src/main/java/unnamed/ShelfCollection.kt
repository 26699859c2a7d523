package unnamed

/**
 * A collection the shelf can show instead of its books: all books, the latest read, or one of the
 * user's own collections.
 */
sealed class ShelfCollection {
    object AllBooks : ShelfCollection()
    object LatestRead : ShelfCollection()

    /** The user's collection [id]. */
    class Custom(private val id: Int) : ShelfCollection() {
        fun getId(): Int = id
    }
}
