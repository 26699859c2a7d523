/*
 * Keeps the banner row's pages and shows them side by side in a horizontal list. setBanners wraps
 * each banner in a BannerPageItem and hands the pages to the list's adapter through resume. bind
 * builds the list and its adapter from the pages held at that moment, so banners set before or
 * after the row is drawn both end up shown.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * The banner row of a store tab: its banners, one page each, side by side.
 */
class BannerAdapterItem : IBaseAdapterItemWithDiffCallback {

    private var pages: List<BannerPageItem> = emptyList()
    /**
     * Null until bind runs, so resume and refresh do nothing before then.
     */
    private var list: RecyclerView? = null

    fun setBanners(banners: List<BannerData>) {
        pages = banners.map { BannerPageItem(it) }
        resume()
    }

    fun clearBanners() = setBanners(emptyList())

    /** Shows the banners held now. */
    fun resume() {
        (list?.adapter as? BindableRecyclerViewAdapter)?.setItems(pages)
    }

    /** Goes back to the first banner. */
    fun refresh() {
        list?.scrollToPosition(0)
    }

    /**
     * Compared by identity only, so diffing treats this one object as the same row.
     */
    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun getLayoutId() = R.layout.recyclerview_item_store_row

    override fun bind(view: View, presenter: Any?) {
        view.findViewById<TextView>(R.id.rowTitle).visibility = View.GONE
        view.findViewById<View>(R.id.rowLink).visibility = View.GONE
        list = view.findViewById<RecyclerView>(R.id.rowList).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            adapter = BindableRecyclerViewAdapter(pages, presenter)
        }
    }
}
