package unnamed

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * A cell of the menu-hit row: opens the list of [cacheCondition].
 */
class MenuHitItem(val title: String, val cacheCondition: CacheCondition) : TextItem() {

    override val text get() = title

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) =
        presenter.onClickMenuHit(title, cacheCondition)
}
