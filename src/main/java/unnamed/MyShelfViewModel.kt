package unnamed

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData

/**
 * What the My Shelf screen shows and the user chose on it: the search, view mode, filter,
 * collection and opened pack, the shown books, and the selection (each book once). [isArchive] tells a screen of
 * the archive.
 */
class MyShelfViewModel(private val archive: Boolean = false) {
    private val searchText = ObservableField("")
    private val clearSearchVisible = ObservableBoolean(false)
    private val searchHintVisible = ObservableBoolean(true)
    private val viewMode = ObservableField(ShelfViewMode.LIST)
    private val filter = ObservableField<ShelfFilter>()
    private val collection = MutableLiveData<ShelfCollection?>()
    private val openedPack = ObservableField<OpenedPack>()
    private val books = MutableLiveData<List<Book2>>()
    private val selectionMode = ObservableBoolean(false)
    private val selectedBooks = LinkedHashSet<Book2>()
    private val hasSelection = ObservableBoolean(false)
    private val allSelected = ObservableBoolean(false)

    fun getSearchText(): ObservableField<String> = searchText
    fun getClearSearchVisible(): ObservableBoolean = clearSearchVisible
    fun getSearchHintVisible(): ObservableBoolean = searchHintVisible
    fun getViewMode(): ObservableField<ShelfViewMode> = viewMode
    fun getFilter(): ObservableField<ShelfFilter> = filter
    fun getCollection(): MutableLiveData<ShelfCollection?> = collection
    fun getOpenedPack(): ObservableField<OpenedPack> = openedPack
    fun getBooks(): MutableLiveData<List<Book2>> = books
    fun getSelectionMode(): ObservableBoolean = selectionMode
    fun getSelectedBooks(): MutableSet<Book2> = selectedBooks
    fun getHasSelection(): ObservableBoolean = hasSelection
    fun getAllSelected(): ObservableBoolean = allSelected
    fun isArchive(): Boolean = archive
}
