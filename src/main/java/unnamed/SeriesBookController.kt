package unnamed

/**
 * Takes the series dialog's taps: a book's check box, the check-all box, and add to cart, which
 * hands the checked unowned books and the unchecked ones to its [OnBookAddToCartListener].
 */
class SeriesBookController(
    private val books: List<Book2>,
    private val model: SeriesDialogModel,
    private val items: List<SeriesItem>
) : CommonDialog.Controller {

    private var listener: OnBookAddToCartListener? = null

    fun setOnAddToCartListener(listener: OnBookAddToCartListener) {
        this.listener = listener
    }

    /** Checks [item], or unchecks it; an owned book stays as it is. */
    fun onClickItem(item: SeriesItem, isChecked: Boolean) {
        if (!item.isOwned()) item.checked = isChecked
        refresh()
    }

    override fun onCheckAll(isChecked: Boolean) {
        items.filter { !it.isOwned() }.forEach { it.checked = isChecked }
        refresh()
    }

    override fun onConfirm() {
        val (checked, unchecked) = items.filter { !it.isOwned() }.partition { it.purchaseState.isSelectable }
        listener?.onAddToCart(booksOf(checked), booksOf(unchecked))
    }

    private fun booksOf(list: List<SeriesItem>) = list.mapNotNull { item -> books.firstOrNull { it.bookId == item.bookId } }

    private fun refresh() {
        model.update(items.getCheckedCount(), items.getCheckedTotalPrice())
        model.isAllChecked.set(items.all { it.isOwned() || it.purchaseState.isSelectable })
        model.recyclerView.adapter?.notifyDataSetChanged()
    }
}
