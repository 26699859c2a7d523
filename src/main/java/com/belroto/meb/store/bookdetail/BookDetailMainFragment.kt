package com.belroto.meb.store.bookdetail

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.StoreTabFragment
import unnamed.Book
import unnamed.ButtonItemViewModel
import unnamed.SessionManager
import unnamed.getStoreManager

/**
 * The book detail screen: the book's cover, title, author and price. It shows what it opened with
 * at once, then the book as the store's server has it, with the buy button of the store tab that
 * opened it (its target): it buys the book, or opens it once the book is the user's; a book sold in
 * subscription packages also lets the reader pick one.
 */
class BookDetailMainFragment : Fragment() {

    private var loaded: Book? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_book_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val data = (requireArguments().getSerializable(ARG_DATA) as BookDetailViewPagerInitialDataHolder).page
        show(view, data.bookName, data.authorName, null)
        SessionManager.storeManager().loadBook(data.bookId, onFail = { _, _, _ ->
            if (view.isAttachedToWindow) view.findViewById<TextView>(R.id.detailPrice).setText(R.string.store_load_error)
        }, onSuccess = { book ->
            loaded = book
            if (view.isAttachedToWindow) {
                show(view, book.bookName, book.author, getString(R.string.store_book_price, book.priceBaht))
                showBuy(view, book)
                showSubscriptions(view, book)
            }
        })
    }

    /** The buy button drawn again, as a book just bought reads Open. */
    fun showOwned() {
        val book = loaded ?: return
        view?.let { showBuy(it, book); showSubscriptions(it, book) }
    }

    @Suppress("DEPRECATION")
    private fun buyer() = (targetFragment as? StoreTabFragment)?.presenter

    private fun showBuy(view: View, book: Book) = view.findViewById<Button>(R.id.detailBuy).apply {
        visibility = View.VISIBLE
        text = if (getStoreManager().isOwned(book.bookId)) getString(R.string.dialog_open) else getString(R.string.store_book_price, book.priceBaht)
        setOnClickListener { buyer()?.onClickButtonItem(ButtonItemViewModel(book)) }
    }

    private fun showSubscriptions(view: View, book: Book) = view.findViewById<Button>(R.id.detailSubscribe).apply {
        val packages = book.subsPackageArray.orEmpty()
        visibility = if (packages.isEmpty() || getStoreManager().isOwned(book.bookId)) View.GONE else View.VISIBLE
        setOnClickListener {
            AlertDialog.Builder(requireContext()).setTitle(R.string.subscribe)
                .setItems(packages.map { getString(R.string.subscription_package, it.subsIssueNum, it.priceBaht) }.toTypedArray()) { _, which ->
                    buyer()?.onClickSubscription(book, packages[which], -1)
                }.show()
        }
    }

    private fun show(view: View, title: String?, author: String?, price: String?) {
        view.findViewById<TextView>(R.id.detailTitle).text = title
        view.findViewById<TextView>(R.id.detailAuthor).text = author
        view.findViewById<TextView>(R.id.detailPrice).text = price
    }

    companion object {
        private const val ARG_DATA = "data"

        fun newInstance(data: BookDetailInitialData) = BookDetailMainFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_DATA, BookDetailViewPagerInitialDataHolder(data)) }
        }
    }
}
