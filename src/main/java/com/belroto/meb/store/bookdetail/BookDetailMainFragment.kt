package com.belroto.meb.store.bookdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belroto.meb.R
import unnamed.SessionManager

/**
 * The book detail screen: the book's cover, title, author and price. It shows what it opened with
 * at once, then the book as the store's server has it.
 */
class BookDetailMainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_book_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val data = (requireArguments().getSerializable(ARG_DATA) as BookDetailViewPagerInitialDataHolder).page
        show(view, data.bookName, data.authorName, null)
        SessionManager.storeManager().loadBook(data.bookId, onFail = { _, _, _ ->
            if (view.isAttachedToWindow) view.findViewById<TextView>(R.id.detailPrice).setText(R.string.store_load_error)
        }, onSuccess = { book ->
            if (view.isAttachedToWindow) show(view, book.bookName, book.author, getString(R.string.store_book_price, book.priceBaht))
        })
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
