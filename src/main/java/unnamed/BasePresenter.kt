package unnamed

import android.view.View
import androidx.databinding.ObservableBoolean

/**
 * The shelf's presenter as its screen drives it: joined to a [MyShelfView] from the screen's
 * creation to its end, told when the screen shows and hides, and handed the user's taps.
 */
interface BasePresenter {
    fun attachView(view: MyShelfView)
    fun detachView()
    fun onResume()
    fun onPause()
    fun setResumed(resumed: Boolean)
    fun onDestroy()
    fun onRefresh()

    fun getMenuItems(): List<MenuItemType>
    fun onMenuItemSelected(menuItem: MenuItemType): Boolean
    fun handleBackPressed(): Boolean
    fun resetState()

    fun onSearchTextChanged()
    fun clearSearchText()
    fun showFilterDialog(view: View)
    fun getCurrentCollection(): BookLocation

    fun getSelectionMode(): ObservableBoolean?
    fun enterSelectionMode()
    fun selectAll()
    fun deselectAll()
    fun showManageDialog()
    fun checkStorageAndDownload()

    fun onItemTapped(viewModel: ShelfItemViewModel)
    fun onItemLongTapped(viewModel: ShelfItemViewModel): Boolean
    fun onMoreClicked(viewModel: ShelfItemViewModel)
    fun onBookClicked(viewModel: MyShelfItemViewModel)
    fun onDownloadCancelClicked(viewModel: MyShelfItemViewModel)

    fun createBookPopup(position: Int): BookActionPopup?
    fun onItemAction(itemViewModel: BookMenuItemViewModel)
    fun getBookPrice(book: Book2): Double
}
