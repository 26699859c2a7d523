package unnamed

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * The cell that invites the user to personalize the store tab.
 */
class PersonalizeAdapterItem : TextItem() {

    override val text get() = LocalizationHelper.getLocalizedString(com.belroto.meb.R.string.store_personalize)

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onClickEditPersonalize()
}
