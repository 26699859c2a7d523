package com.belroto.meb.store.mainstore.adapteritem

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback
import unnamed.BookType
import unnamed.CacheType

/**
 * One row of a store tab: a title, a "see all" link that runs [callback] when [link] is set (the
 * title then opens the row's section too), and a horizontal list of the row's items in [adapter]. [type] is the cache the row shows;
 * [cacheCallback] scrolls the shown list to a position.
 */
open class StoreRecyclerViewHorizontalWithTitleAdapterItem(
    val adapter: BindableRecyclerViewAdapter,
    val callback: (() -> Unit)? = null,
    val maxItem: Int = 0,
    val title: String? = null,
    val link: Boolean = false,
    val type: CacheType? = null
) : IBaseAdapterItemWithDiffCallback {

    /** A buffet row, whose link shows as its sub title, of the books of [bookType]. */
    constructor(
        adapter: BindableRecyclerViewAdapter, callback: () -> Unit, maxItem: Int, title: String?, showSubTitle: Boolean, bookType: BookType
    ) : this(adapter, callback, maxItem, title, link = showSubTitle, type = bookType)

    var cacheCallback: ((Int) -> Unit)? = null

    private var list: RecyclerView? = null

    /** The list the row was last shown on, if any. */
    fun getRecyclerView() = list

    fun updateItems(items: List<IBaseAdapterItemWithDiffCallback>) = adapter.setItems(items)

    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun getLayoutId() = R.layout.recyclerview_item_store_row

    override fun bind(view: View, presenter: Any?) {
        view.findViewById<TextView>(R.id.rowTitle).apply {
            text = title
            visibility = if (title == null) View.GONE else View.VISIBLE
            setOnClickListener(if (!link) null else View.OnClickListener {
                (presenter as? INewStoreTabPresenter)?.onClickItemViewModel(this@StoreRecyclerViewHorizontalWithTitleAdapterItem)
            })
        }
        view.findViewById<View>(R.id.rowLink).apply {
            visibility = if (link) View.VISIBLE else View.GONE
            setOnClickListener { callback?.invoke() }
        }
        val list = view.findViewById<RecyclerView>(R.id.rowList)
        if (list.adapter !== adapter) {
            list.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            list.adapter = adapter
        }
        cacheCallback = { list.scrollToPosition(it) }
        this.list = list
    }
}
