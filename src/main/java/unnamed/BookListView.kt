/*
 * Screen contract for a shelf book list: loading, empty and message states, items and header, and
 * opening books, menus or details.
 */
package unnamed

import android.view.View

interface BookListView : BaseView {
    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String)
    fun showItems(items: List<ShelfListItem>)
    fun showTitle(title: String)
    fun bindHeader(view: View)

    fun refresh()
    fun openBook(item: ShelfBookItem)
    fun showPopupMenu(view: View, item: ShelfBookItem, isInBookShelf: Boolean)
    fun showBookDetail(item: ShelfBookDetail)

    fun showEmptyView()
    fun hideEmptyView()
    fun dismissDialog()
}
