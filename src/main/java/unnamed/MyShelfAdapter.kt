/*
 * Turns a list of Book2 into shelf rows. Each bind builds a new row view model through the mapTo
 * functions, chosen by the view mode in MyShelfViewModel, and fills whichever views the row's
 * layout has. The view type is itself the layout id, so a mode change only appears after the owner
 * calls notifyDataSetChanged. Download progress is kept by book id, apart from the list. Selection
 * mode and the selected books are read from the view model on every bind, and taps go to the
 * presenter with the row's view model.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBackButtonGridItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBackButtonListItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBookGridItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBookLargeCoverItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBookListItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBookPackGridItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBookPackLargeCoverItemViewModel
import com.belroto.meb.dataaccess.webservice.model.mapToMyShelfBookPackListItemViewModel

/**
 * The shelf's rows: each book or pack drawn by its row view model in the shown view mode, with
 * its state or download progress, its buttons, and its selection; taps go to [presenter].
 */
class MyShelfAdapter(private val presenter: BasePresenter, private val viewModel: MyShelfViewModel) :
    RecyclerView.Adapter<MyShelfAdapter.RowHolder>() {

    private var books: List<Book2> = emptyList()
    /**
     * Keyed by book id rather than position, so a shown download survives setBooks; an entry is
     * dropped only when setProgress gets a negative value.
     */
    private val progress = HashMap<Int, ShelfDownloadProgressItem>()

    /** A row's views; those its layout lacks are null. */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView? = view.findViewById(R.id.my_shelf_item_title)
        val author: TextView? = view.findViewById(R.id.my_shelf_item_author)
        val state: TextView? = view.findViewById(R.id.my_shelf_item_state)
        val check: CheckBox? = view.findViewById(R.id.my_shelf_item_check)
        val download: View? = view.findViewById(R.id.my_shelf_item_download)
        val cancel: View? = view.findViewById(R.id.my_shelf_item_cancel)
        val more: View? = view.findViewById(R.id.my_shelf_item_more)
    }

    fun setBooks(books: List<Book2>) {
        this.books = books
        notifyDataSetChanged()
    }

    /** Shows [bookId]'s download at [value] percent, or no download for a value below 0. */
    fun setProgress(bookId: Int, value: Double) {
        // E.g. setProgress(12, 40.0) creates book 12's entry if needed and sets 40.0;
        // setProgress(12, -1.0) drops it, and the row falls back to asking the download manager.
        if (value < 0) progress.remove(bookId) else progress.getOrPut(bookId) { ShelfDownloadProgressItem(bookId) }.progress.set(value)
        books.indexOfFirst { it.bookId == bookId }.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    override fun getItemCount(): Int = books.size

    /**
     * The value returned is a layout id that onCreateViewHolder inflates directly. The back button
     * is tested first, so it keeps its own layout in every mode; books and packs share one layout
     * per mode, and a null mode gets the list layout.
     */
    override fun getItemViewType(position: Int): Int = when {
        books[position].bookId == BACK_BUTTON_ID -> R.layout.recycler_view_item_my_shelf_back_button
        viewMode() == ShelfViewMode.GRID -> R.layout.recycler_view_item_my_shelf_book_grid
        viewMode() == ShelfViewMode.LARGE_COVER -> R.layout.recycler_view_item_my_shelf_book_large_cover
        else -> R.layout.recycler_view_item_my_shelf_book_list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    /**
     * A new row view model is built on every bind, so anything stored on a row lasts only until
     * the next rebind.
     */
    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val book = books[position]
        val row = rowOf(book, position)
        holder.itemView.setOnClickListener { presenter.onItemTapped(row) }
        holder.itemView.setOnLongClickListener { presenter.onItemLongTapped(row) }
        // Back-button rows stop here, after their taps are wired, and keep their layout's own
        // text.
        if (row !is MyShelfBookItemViewModel && row !is MyShelfBookPackItemViewModel) return
        val context = holder.itemView.context
        // This is the progress text when the book is tracked here, or "0%" when the download
        // manager reports a download with no progress yet. Otherwise it is null, which means no
        // download.
        val downloading = progress[book.bookId]?.progressText?.get()
            ?: "0%".takeIf { getMebDownloadManager().isDownloading(book.bookId) }
        if (row is MyShelfBookPackItemViewModel) {
            holder.title?.text = row.seriesName
            holder.author?.text = context.getString(R.string.myshelf_pack_count, row.books().size)
            holder.state?.text = ""
        } else if (row is MyShelfBookItemViewModel) {
            holder.title?.text = row.bookName
            holder.author?.text = (row as? MyShelfBookListItemViewModel)?.bookAuthor
            // The first match wins: a running download hides expired, downloaded and sample, which
            // are then checked in that order.
            holder.state?.text = when {
                downloading != null -> context.getString(R.string.myshelf_state_downloading, downloading)
                row.state().get() == BookState.EXPIRED -> context.getString(R.string.myshelf_state_expired)
                row.state().get() == BookState.DOWNLOADED -> context.getString(R.string.myshelf_state_downloaded)
                row.badges().sampleBadge().get() -> context.getString(R.string.myshelf_state_sample)
                else -> ""
            }
        }
        val selecting = viewModel.getSelectionMode().get()
        holder.check?.visibility = if (selecting) View.VISIBLE else View.GONE
        // Matched by equals against the selected books; the fragment's showBooks swaps the
        // selection to the shown objects, so they are found after a redraw.
        holder.check?.isChecked = viewModel.getSelectedBooks().contains(book)
        val canDownload = row is MyShelfBookItemViewModel && row.state().get() == BookState.NOT_DOWNLOADED
        // Download and cancel are never both shown: one needs no download text, the other needs
        // it, and both are hidden in selection mode.
        holder.download?.visibility = if (canDownload && downloading == null && !selecting) View.VISIBLE else View.GONE
        holder.cancel?.visibility = if (downloading != null && !selecting) View.VISIBLE else View.GONE
        holder.download?.setOnClickListener { presenter.onBookClicked(row) }
        holder.cancel?.setOnClickListener { presenter.onDownloadCancelClicked(row) }
        holder.more?.setOnClickListener { presenter.onMoreClicked(row) }
    }

    /**
     * A null mode counts as LIST here and in rowOf.
     */
    private fun viewMode(): ShelfViewMode = viewModel.getViewMode().get() ?: ShelfViewMode.LIST

    /**
     * The whens over the mode are expressions, so a new ShelfViewMode value stops this compiling
     * until it gets a row. Back buttons use the list model only in LIST and the grid model
     * otherwise; for a single book, the second argument is whether seriesId is non-zero.
     */
    private fun rowOf(book: Book2, position: Int): MyShelfItemViewModel {
        val list = viewMode() == ShelfViewMode.LIST
        return when {
            book.bookId == BACK_BUTTON_ID ->
                if (list) book.mapToMyShelfBackButtonListItemViewModel(position) else book.mapToMyShelfBackButtonGridItemViewModel(position)
            book is BookPack -> when (viewMode()) {
                ShelfViewMode.LIST -> book.mapToMyShelfBookPackListItemViewModel(position, false)
                ShelfViewMode.GRID -> book.mapToMyShelfBookPackGridItemViewModel(position, false)
                ShelfViewMode.LARGE_COVER -> book.mapToMyShelfBookPackLargeCoverItemViewModel(position, false)
            }
            else -> when (viewMode()) {
                ShelfViewMode.LIST -> book.mapToMyShelfBookListItemViewModel(position, book.seriesId != 0, false)
                ShelfViewMode.GRID -> book.mapToMyShelfBookGridItemViewModel(position, book.seriesId != 0, false)
                ShelfViewMode.LARGE_COVER -> book.mapToMyShelfBookLargeCoverItemViewModel(position, book.seriesId != 0, false)
            }
        }
    }

    /**
     * A Book2 whose bookId equals BACK_BUTTON_ID is drawn as the back button, both in
     * getItemViewType and in rowOf.
     */
    companion object {
        /** The id of the item that leads back out of a pack. */
        private const val BACK_BUTTON_ID = -6
    }
}
