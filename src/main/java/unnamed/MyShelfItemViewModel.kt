package unnamed

/**
 * One cell of the shelf's list or grid, for the book [bookId] at [position].
 */
open class MyShelfItemViewModel(val bookId: Int, val position: Int)
