package unnamed

import com.belroto.meb.R

/**
 * The orders the shelf sorts its books in, each with its label.
 */
enum class SortMode(private val labelResId: Int) {
    BUY_DATE(R.string.myshelf_sort_buy_date),
    LAST_READ(R.string.myshelf_sort_last_read),
    BOOK_NAME(R.string.myshelf_sort_book_name),
    AUTHOR(R.string.myshelf_sort_author);

    fun getLabelResId(): Int = labelResId
}
