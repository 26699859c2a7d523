package com.belroto.meb.dataaccess.webservice.store.model.cache

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.belroto.meb.R
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback
import unnamed.SeriesBookController

/**
 * One series of the store's cached lists, shown by one of its books. Flags come as 1 or 0. In the
 * series dialog, a book of the series with its name, price and whether the user owns it, checked
 * for buying or not.
 */
data class SeriesItem(
    val bookId: Int?,
    val seriesId: Int?,
    val seriesName: String?,
    val userIdPublisher: Int?,
    val publisherName: String?,
    val bookThumbnailPath: String?,
    val isCompleted: Int?,
    val issueCount: Int?,
    val isShopCampaign: Int?,
    val bookName: String? = null,
    val priceBaht: Double? = null,
    val owned: Int? = null
) : IBaseAdapterItemWithDiffCallback {

    /** Whether the book is checked for buying. */
    @Transient
    var checked = false

    val purchaseState: PurchaseState
        get() = if (checked) PurchaseState.CHECKED else PurchaseState.UNCHECKED

    fun isOwned() = owned == 1

    fun price() = priceBaht ?: 0.0

    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback) = item is SeriesItem && item.bookId == bookId

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback) =
        item is SeriesItem && item == this && item.checked == checked

    override fun getLayoutId() = R.layout.recyclerview_item_series_book

    override fun bind(view: View, presenter: Any?) {
        val box = view.findViewById<CheckBox>(R.id.seriesBookCheck)
        box.text = bookName
        box.isChecked = checked
        box.isEnabled = !isOwned()
        box.setOnClickListener { (presenter as? SeriesBookController)?.onClickItem(this, box.isChecked) }
        view.findViewById<TextView>(R.id.seriesBookPrice).text =
            if (isOwned()) view.context.getString(R.string.series_owned) else view.context.getString(R.string.store_book_price, price())
    }

    /** Whether a book of the series is chosen for buying. */
    enum class PurchaseState(val isSelectable: Boolean) {
        CHECKED(true),
        UNCHECKED(false)
    }
}
