package unnamed

/**
 * What a screen of books does for the views it shows: open a book's detail, and search a code that
 * was read.
 */
interface FragmentCallbacks {

    /** Opens the detail of [book]. */
    fun openBook(book: Book2)

    /** Opens the detail of the book [bookId]. */
    fun openBookById(bookId: Int)

    /** Takes [rawText], as read from a code, as the screen's search. */
    fun onScanResult(rawText: String)
}
