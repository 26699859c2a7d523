package unnamed

/**
 * The books of one buffet row, of [bookType], under the buffet's names for a row's book list.
 * [isStore]: its books are the store's, shown with their price.
 */
class BookViewModel(bookType: BookType, val isStore: Boolean) : BookListViewModel(bookType) {

    fun refresh() = reloadBooks()

    fun clearItems() = clearBooks()

    fun setItems(items: List<Book2>, hasMore: Boolean) = addBooks(items, hasMore)

    fun getLiveData() = bookLiveData
}
