package unnamed

/**
 * Tells whether the signed-in user already owns a book.
 */
interface LibraryOwnership {

    fun isOwned(bookId: Int): Boolean
}
