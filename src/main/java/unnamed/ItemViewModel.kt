package unnamed

/**
 * An item about a book, such as a review: which book it is about, to open the book's detail.
 */
interface ItemViewModel {
    val bookId: Int?
    val bookName: String
    val authorName: String
    val thumbnailUrl: String
}
