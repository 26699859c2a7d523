package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.BaseObservable
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * A book cell of a store row: cover, title, and price, or for a promotion the time left. A tap
 * opens the book; a long tap hides it from the "you may also like" row. [updateState] tells
 * observers the book's state changed.
 */
class BookAdapterItem(override val book: Book2, override val type: CacheType?) :
    BaseObservable(), GroupBookCellModel, BookActionModel, IBaseAdapterItemWithDiffCallback {

    fun updateState() = notifyChange()

    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback) =
        item is BookAdapterItem && item.book.bookId == book.bookId

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun getLayoutId() = R.layout.recyclerview_item_store_book

    override fun bind(view: View, presenter: Any?) {
        val context = view.context
        view.findViewById<TextView>(R.id.bookTitle).text = book.bookName
        val promotion = book as? PromotionBook
        val now = promotion?.countTimer?.get()
        val end = promotion?.promotionEndDate?.time
        view.findViewById<TextView>(R.id.bookInfo).text = if (now != null && end != null) {
            val seconds = maxOf(0L, (end - now) / 1000)
            context.getString(R.string.store_promotion_ends, seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            context.getString(R.string.store_book_price, book.priceBaht)
        }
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
}
