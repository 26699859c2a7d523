package unnamed

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * The title above a section of a store tab; a tap on an [editable] one lets the user personalize
 * the tab. [showDivider] draws a line above it.
 */
class SectionTitleAdapterItem(val title: String, val showDivider: Boolean, val editable: Boolean) : TextItem() {

    override val text get() = title

    override fun bind(view: android.view.View, presenter: Any?) {
        super.bind(view, presenter)
        view.setBackgroundResource(if (showDivider) com.belroto.meb.R.drawable.store_divider_top else 0)
    }

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) {
        if (editable) presenter.onClickEditPersonalize()
    }
}
