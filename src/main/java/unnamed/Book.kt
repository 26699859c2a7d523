package unnamed

/**
 * The book model under the name the mappers use; it is [Book2].
 */
typealias Book = Book2
