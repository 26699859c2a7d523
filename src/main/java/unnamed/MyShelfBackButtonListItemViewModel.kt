package unnamed

/**
 * The cell of the shelf's list that leads back out of a pack.
 */
class MyShelfBackButtonListItemViewModel(bookId: Int, position: Int) : MyShelfItemViewModel(bookId, position)
