package unnamed

import com.belroto.meb.R
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.BindableRecyclerViewAdapter

/**
 * The category shortcut row of a store tab: a title cell that edits the shortcuts, then the
 * user's categories.
 */
class ShortcutAdapterItem(presenter: INewStoreTabPresenter?) :
    StoreRecyclerViewHorizontalWithTitleAdapterItem(BindableRecyclerViewAdapter(presenter = presenter)) {

    fun setCategories(categories: List<ShortcutCategory>) = updateItems(
        listOf(CategoryShortcutTitleItem(LocalizationHelper.getLocalizedString(R.string.store_my_categories))) + categories
    )
}
