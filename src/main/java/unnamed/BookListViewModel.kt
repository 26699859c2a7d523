package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData
import com.belroto.meb.view.viewmodel.BaseRecyclerviewAdapterItemViewModel
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * A store row's books and their cells: one cell a book, then, while the row has more, the cell
 * that loads the next page ([loadMoreItem]). [bookLiveData] holds the books.
 */
open class BookListViewModel(val cacheType: CacheType?, shortcutId: Int = -1) : BaseRecyclerviewAdapterItemViewModel() {

    private val books = arrayListOf<Book2>()
    private var hasMore = false
    private val data = MutableLiveData<List<BookData>>()
    val bookLiveData: LiveData<List<BookData>> = data
    val loadMoreItem: BookItemViewModel? = cacheType?.let { BookItemViewModel(it, shortcutId) }

    fun clearBooks() {
        books.clear()
        hasMore = false
        reloadBooks()
    }

    fun addBooks(items: List<Book2>, hasMore: Boolean) {
        books.addAll(items)
        this.hasMore = hasMore
        loadMoreItem?.isLoading?.set(false)
        reloadBooks()
    }

    fun addPromotionBooks(items: List<PromotionBook>, isHasMore: Boolean) = addBooks(items, isHasMore)

    /** Takes each book's order quota from the promotion check. */
    fun applyPromotionInfo(mapData: HashMap<Int, UserCheckPromotionAPIData.PromotionListByBookId>) {
        books.forEach { book ->
            mapData[book.bookId]?.let {
                book.quotaMaxOrderSuccess = it.quotaMaxOrderSuccess ?: book.quotaMaxOrderSuccess
                book.quotaUsedOrderSuccess = it.quotaUsedOrderSuccess ?: book.quotaUsedOrderSuccess
            }
        }
        reloadBooks()
    }

    /** Drops the book [bookId], or every book of the series [seriesId]. */
    fun removeBook(bookId: Int?, seriesId: Int?) {
        books.removeAll { (bookId != null && it.bookId == bookId) || (seriesId != null && it.seriesId == seriesId) }
        reloadBooks()
    }

    /** Shows [items] in place of books, as the mini-banner row does. */
    fun updateItem(items: List<IBaseAdapterItemWithDiffCallback>, hasMore: Boolean) {
        this.hasMore = hasMore
        initItem()
        item.addAll(items)
    }

    fun reloadBooks() {
        initItem()
        books.forEach { item.add(BookAdapterItem(it, cacheType)) }
        if (hasMore) loadMoreItem?.let { item.add(it) }
        data.value = books.toList()
    }
}
