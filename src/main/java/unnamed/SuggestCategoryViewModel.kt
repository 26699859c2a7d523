package unnamed

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * A tile that opens a suggested list, such as the top-paid books, with the covers of its first
 * three books.
 */
class SuggestCategoryViewModel(
    val title: String,
    val firstThumbnail: String,
    val secondThumbnail: String,
    val thirdThumbnail: String,
    val cacheId: CacheIdType,
    val cacheCondition: CacheCondition
) : TextItem() {

    override val text get() = title

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onClickSuggestCategoryItemCell(this)
}
