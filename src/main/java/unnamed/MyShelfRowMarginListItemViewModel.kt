package unnamed

/**
 * The margin closing a row of the shelf's list.
 */
class MyShelfRowMarginListItemViewModel(bookId: Int, position: Int) : MyShelfItemViewModel(bookId, position)
