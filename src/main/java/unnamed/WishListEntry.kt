package unnamed

/**
 * A book on one of the user's lists: its id, name and author, and the user's note and rating.
 */
data class WishListEntry(
    val book_id: Int,
    val book_name: String? = null,
    val author: String? = null,
    val description: String? = null,
    val rating: Double? = null
) {
    /** The entry as a book. */
    fun toBook(): Book2 = Book2(book_id).also {
        it.bookName = book_name
        it.author = author
    }
}
