package unnamed

/**
 * A book cell of a store row: the book, and the row's cache it came from.
 */
interface BookCellModel {
    val book: Book2
    val type: CacheType?
}
