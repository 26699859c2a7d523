package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.BaseObservable
import androidx.databinding.Observable
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.store.buybook.IBuyBookPresenter
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * A book cell of a store row: cover, title, for a promotion the time left, which follows the
 * promotion's clock, and a price button that buys the book (Open once the book is the user's). A tap
 * opens the book; a long tap hides it from the "you may also like" row. [updateState] tells
 * observers the book's state changed, and draws the cell again.
 */
class BookAdapterItem(override val book: Book2, override val type: CacheType?) :
    BaseObservable(), GroupBookCellModel, BookActionModel, IBaseAdapterItemWithDiffCallback {

    fun updateState() = notifyChange()

    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback) =
        item is BookAdapterItem && item.book.bookId == book.bookId

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun getLayoutId() = R.layout.recyclerview_item_store_book

    /** Draws the cell again on the view it was last bound to, when the item or the promotion's clock changes. */
    private val redraw = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            shownOn?.let { view -> view.post { if (view.tag === this@BookAdapterItem) show(view, presenter) } }
        }
    }
    private var shownOn: View? = null
    private var presenter: Any? = null

    init {
        addOnPropertyChangedCallback(redraw)
    }

    override fun bind(view: View, presenter: Any?) {
        view.tag = this
        shownOn = view
        this.presenter = presenter
        (book as? PromotionBook)?.countTimer?.let { it.removeOnPropertyChangedCallback(redraw); it.addOnPropertyChangedCallback(redraw) }
        show(view, presenter)
        val tabPresenter = presenter as? INewStoreTabPresenter
        view.setOnClickListener {
            if (book.groupBook) tabPresenter?.onClickGroupBookCell(this) else tabPresenter?.onClickBookCell(this)
        }
        view.setOnLongClickListener {
            val position = (view.parent as? RecyclerView)?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
            tabPresenter?.onClickIgnoreBook(this, position)
            tabPresenter != null
        }
    }

    /** The title, a promotion's time left, and the price to buy the book by, or Open once it is the user's. */
    private fun show(view: View, presenter: Any?) {
        val context = view.context
        view.findViewById<TextView>(R.id.bookTitle).text = book.bookName
        val promotion = book as? PromotionBook
        val now = promotion?.countTimer?.get()
        val end = promotion?.promotionEndDate?.time
        view.findViewById<TextView>(R.id.bookInfo).apply {
            visibility = if (now != null && end != null) View.VISIBLE else View.GONE
            if (now != null && end != null) {
                val seconds = maxOf(0L, (end - now) / 1000)
                text = context.getString(R.string.store_promotion_ends, seconds / 3600, seconds / 60 % 60, seconds % 60)
            }
        }
        val owned = getStoreManager().isOwned(book.bookId)
        val buyer = presenter as? IBuyBookPresenter
        view.findViewById<Button>(R.id.bookPrice).apply {
            text = if (owned) context.getString(R.string.dialog_open) else context.getString(R.string.store_book_price, book.priceBaht)
            setOnClickListener { if (owned) buyer?.onClickOpen(book, false, this@BookAdapterItem) else buyer?.onClickBuyBook(book, this@BookAdapterItem) }
        }
    }
}
