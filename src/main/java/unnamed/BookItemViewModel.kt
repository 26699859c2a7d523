package unnamed

/**
 * A cell that shows one book: the book's id.
 */
interface BookItemViewModel {
    fun getBookId(): Int
}
