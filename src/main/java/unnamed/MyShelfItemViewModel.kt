package unnamed

/**
 * One cell of the shelf's list or grid, for the book [bookId] at [position].
 */
open class MyShelfItemViewModel(private val bookId: Int, private val position: Int) : ShelfItemViewModel {

    fun getBookId(): Int = bookId

    override fun getPosition(): Int = position
}
