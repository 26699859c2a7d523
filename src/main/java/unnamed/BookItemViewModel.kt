package unnamed

import androidx.databinding.ObservableBoolean
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * The last cell of a store row that has more books: a tap loads the next page (for a shortcut row,
 * [shortcutId]'s). [isLoading] is set while the page loads.
 */
class BookItemViewModel(val cacheType: CacheType, val shortcutId: Int = -1) : TextItem() {

    val isLoading = ObservableBoolean()

    override val text
        get() = LocalizationHelper.getLocalizedString(if (isLoading.get()) R.string.store_loading else R.string.store_load_more)

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) {
        if (!isLoading.get()) presenter.onClickTapToRetryBookCell(this)
    }
}
