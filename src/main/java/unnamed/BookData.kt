package unnamed

/**
 * A book as a row's live data holds it.
 */
typealias BookData = Book2
