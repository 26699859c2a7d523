package unnamed

/**
 * The margin closing a row of the shelf's grid.
 */
class MyShelfRowMarginGridItemViewModel(bookId: Int, position: Int) : MyShelfItemViewModel(bookId, position)
