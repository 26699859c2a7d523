/*
 * Models the small banners of a store tab's mini-banner row. Each banner is built from the
 * server's banner data by toMiniBannerViewModels and hands a tap to the presenter.
 */
package unnamed

import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerItemData
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * A small banner in the mini-banner row: a tap does [action] on [value].
 */
class MiniBannerModel(
    val action: String,
    val title: String,
    val value: String,
    val isExternal: Boolean,
    val bannerName: String,
    val imageUrl: String
) : TextItem() {

    override val text get() = title

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onClickMiniBanner(this)
}

/**
 * Keeps the server's banner order, one model per item.
 */
fun List<BannerItemData>.toMiniBannerViewModels() = map {
    MiniBannerModel(it.action, it.title, it.value, it.isExternal, it.bannerName, it.imageUrl)
}
