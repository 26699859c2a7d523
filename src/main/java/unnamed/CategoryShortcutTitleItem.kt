package unnamed

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * The first cell of the category shortcut row: a tap edits the user's shortcuts.
 */
class CategoryShortcutTitleItem(val title: String) : TextItem() {

    override val text get() = title

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onClickCategoryBook(this)
}
