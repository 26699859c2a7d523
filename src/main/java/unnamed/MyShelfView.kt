/*
 * The presenter drives the screen only through these calls: it pushes books, header and selection
 * changes, and asks for dialogs. Each dialog hands the user's choice back through the callback
 * passed in, not as a return value. Items are addressed two ways: the list calls take an adapter
 * position, while download progress takes a book id.
 */
package unnamed

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.belroto.meb.view.dialog.model.DownloadChoice

/**
 * The My Shelf screen as its presenter drives it: the shown books with their header, the dialogs
 * the presenter asks for, and the screens it opens.
 */
interface MyShelfView {
    fun getBookViewModel(): MyShelfViewModel
    /**
     * Nullable, so a caller must check it before using it as a context.
     */
    fun getActivity(): FragmentActivity?

    fun showBooks(books: List<Book2>, perform: Boolean)
    fun showMyCloud(books: List<Book2>)
    fun showEmptyState(show: Boolean)
    fun setHeader(header: String, count: Int)
    /**
     * Takes an adapter position, not a book id.
     */
    fun refreshItem(position: Int)
    fun updateItemSelection(position: Int, isSelected: Boolean)
    fun notifySelectAll(selected: Boolean)
    fun invalidateMenu()
    fun updateSelectionUi()

    /**
     * Each of these dialogs gets the current value to preselect and a callback run with the user's
     * pick.
     */
    fun showViewModeDialog(viewMode: ShelfViewMode, onSelected: (ShelfViewMode) -> Unit)
    fun showSortDialog(sortMode: SortMode, onSelected: (SortMode) -> Unit)
    fun showFilterDialog(anchor: View, filterTypes: List<ShelfFilterType>, categories: List<String>, selected: String, onSelected: (ShelfFilter) -> Unit)
    fun showCollectionDialog(labels: List<String>, onSelected: (Int) -> Unit)
    fun showManageDialog(onSelected: (ManageAction) -> Unit)
    fun showBookMenu(position: Int, book: Book2)
    fun showFileTypeDialog(onSelected: (FileType) -> Unit)
    fun showDownloadConfirmation(onSelected: (DownloadChoice) -> Unit)
    fun showRedownloadDialog(onConfirm: () -> Unit)
    fun showConfirmDialog(title: String, message: String, cancelText: String, okText: String, onConfirm: () -> Unit)
    fun showPromotionExpiredDialog(book: Book2, onDetail: () -> Unit)
    fun showErrorDialog(title: String, message: String)
    fun showAlertMessage(message: String)
    fun showToast(message: String)
    fun showNoInternet()
    fun showSyncInProgress()
    /**
     * Both sizes are in megabytes.
     */
    fun showNotEnoughStorage(requiredMb: Double, availableMb: Double)

    /** Shows [bookId]'s download at [progress] percent; below 0 when it no longer runs. */
    fun showDownloadProgress(bookId: Int, progress: Double)

    fun openReader(book: Book2)
    fun showBookDetail(book: Book2)
    fun shareBook(book: Book2)
    fun reviewBook(book: Book2)
    fun showMoreFromAuthor(book: Book2)
    fun showMoreFromSeries(book: Book2)
}
