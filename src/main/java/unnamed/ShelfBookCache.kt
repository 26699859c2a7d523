package unnamed

/**
 * The books the shelf shows last, in their order: one for the app.
 */
class ShelfBookCache private constructor() {

    @Volatile
    private var books: List<Book2> = emptyList()

    fun setBooks(books: List<Book2>) {
        this.books = books
    }

    companion object {
        private val INSTANCE = ShelfBookCache()

        fun getInstance(): ShelfBookCache = INSTANCE
    }
}
