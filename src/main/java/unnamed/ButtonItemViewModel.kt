package unnamed

/**
 * The buy button of [book], at [position] in its list: it buys the book, or opens it once the book
 * is the user's.
 */
class ButtonItemViewModel(val book: Book2, val position: Int = -1)
