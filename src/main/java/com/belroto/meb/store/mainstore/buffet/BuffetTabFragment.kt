/*
 * Shows the buffet tab, which is either all of its rows or, when opened through newBookType, the
 * books of one kind. onCreate builds the presenter first, then the view model and the adapter on
 * top of it, and the adapter passes the rows' taps to the presenter. Any change the view model
 * reports pushes its rows into the adapter. The presenter answers through the public show and open
 * methods. Opening another screen replaces this fragment inside its parent view and adds the
 * change to the back stack.
 */
package com.belroto.meb.store.mainstore.buffet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.store.bookdetail.BookDetailInitialData
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import com.belroto.meb.store.mainstore.StoreTabFragment
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.SkipLastItemDeviderItemDecoration
import unnamed.Book2
import unnamed.BookType
import unnamed.BuffetViewModel
import unnamed.CacheCondition
import unnamed.CacheIdType
import unnamed.ShortcutCategory

/**
 * The buffet (membership) tab: the rows of a [BuffetViewModel] loaded by a [BuffetPresenter] and
 * shown in one list; or, opened with [newBookType], one list of the buffet's books of that kind.
 * Taps open the book detail screen, a category's books, or a kind's books.
 */
class BuffetTabFragment : Fragment() {

    /**
     * Set once in onCreate and readable by other classes; the view model is built on top of this
     * presenter.
     */
    lateinit var presenter: BuffetPresenter
        private set
    lateinit var viewModel: BuffetViewModel
        private set
    private lateinit var adapter: BindableRecyclerViewAdapter
    /**
     * Null for the whole tab; otherwise the only kind whose books this tab lists.
     */
    private var bookType: BookType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved string is matched against the data of every BookType, so a string that matches
        // none of them makes first throw here.
        bookType = arguments?.getString(ARG_BOOK_TYPE)?.let { data -> BookType.all().first { it.data == data } }
        presenter = BuffetPresenter(this, bookType)
        viewModel = BuffetViewModel(presenter)
        adapter = BindableRecyclerViewAdapter(presenter = presenter)
        // Every property change, whatever its id, sends the full current row list to the adapter,
        // and the adapter's diff updates only the rows that changed.
        viewModel.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) = showRows()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping the error message hides it and loads the page again.
        view.findViewById<TextView>(R.id.storeStatus).setOnClickListener {
            showStatus(null)
            presenter.refreshPage()
        }
        view.findViewById<RecyclerView>(R.id.storeList).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.addItemDecoration(SkipLastItemDeviderItemDecoration(view.context, RecyclerView.VERTICAL))
            it.adapter = adapter
        }
        // If the view model has no item for this kind, the title becomes null.
        bookType?.let { requireActivity().title = viewModel.getItemForBookType(it)?.title }
        // The adapter is created in onCreate, so it outlives the view. When the user comes back
        // from the back stack the rows are still there and nothing is reloaded; only an empty list
        // starts a load.
        if (adapter.itemCount == 0) {
            viewModel.reload()
            showRows()
            // false means no loading indicator is shown; refreshComments keeps its default of
            // true.
            presenter.onRefreshRequested(false)
        }
    }

    override fun onDestroy() {
        // This runs when the fragment is destroyed, not its view, so loads keep running while the
        // view is rebuilt.
        presenter.stopAllRequests()
        super.onDestroy()
    }

    /** The tab's rows; for a tab of one kind, that kind's books. */
    private fun showRows() = adapter.setItems(bookType?.let { viewModel.getBookViewModel(it)?.itemList } ?: viewModel.itemList)

    /**
     * A string resource id shows that message; null hides the status line.
     */
    private fun showStatus(message: Int?) {
        view?.findViewById<TextView>(R.id.storeStatus)?.apply {
            text = message?.let(::getString)
            visibility = if (message == null) View.GONE else View.VISIBLE
        }
    }

    private fun open(fragment: Fragment) {
        // The new fragment goes into this view's parent container. If there is no view, or the
        // parent is not a View, nothing opens.
        val container = (view?.parent as? View)?.id ?: return
        parentFragmentManager.beginTransaction().replace(container, fragment).addToBackStack(null).commit()
    }

    fun showMemberInfo(isDueSoon: Boolean, expireDateLabel: String, daysLeft: Int, name: String, hasSubscription: Boolean) =
        viewModel.updateMemberInfo(isDueSoon, expireDateLabel, daysLeft, name, hasSubscription)

    /**
     * The list is redrawn right after the books are stored, so it shows them even if the view
     * model reports no change.
     */
    fun showBooks(type: BookType, books: List<Book2>, isFirstPage: Boolean, hasMore: Boolean) {
        viewModel.setBookItems(books, isFirstPage, hasMore, type)
        showRows()
    }

    fun showCategories(categories: List<ShortcutCategory>) = viewModel.updateCategories(categories)

    fun resetRows() = viewModel.resetData(true)

    fun showLoadError() = showStatus(R.string.store_load_error)

    fun openBookType(type: BookType) = open(newBookType(type))

    fun openBookDetail(book: Book2) = open(
        BookDetailMainFragment.newInstance(
            BookDetailInitialData(book.bookId, book.bookName, book.author, book.getFullThumbnailPathBaseOnScreenResolution(requireContext()))
        )
    )

    /**
     * Opens the category as a store section keyed by its id as text, showing new titles first; for
     * example, id 12 becomes CacheValue("12").
     */
    fun openCategory(id: Int, name: String) =
        open(StoreTabFragment.newSection(name, CacheIdType.CATEGORY_ID, CacheValue(id.toString()), CacheCondition.NEW))

    companion object {
        private const val ARG_BOOK_TYPE = "bookType"

        /** A list of the buffet's books of [type], the most read first. */
        fun newBookType(type: BookType) = BuffetTabFragment().apply {
            // Only the kind's data string is saved, and onCreate turns it back into a BookType.
            arguments = Bundle().apply { putString(ARG_BOOK_TYPE, type.data) }
        }
    }
}
