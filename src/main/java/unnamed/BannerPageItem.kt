package unnamed

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * One page of the banner row, showing [data], a [BannerViewModel].
 */
class BannerPageItem(val data: Any?) : TextItem() {

    override val text get() = (data as? BannerViewModel)?.bannerName.orEmpty()

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onPageClick(position, this)
}
