package unnamed

/**
 * The cell of the shelf's grid that leads back out of a pack.
 */
class MyShelfBackButtonGridItemViewModel(bookId: Int, position: Int) : MyShelfItemViewModel(bookId, position)
