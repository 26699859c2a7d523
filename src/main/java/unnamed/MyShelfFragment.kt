/*
 * Shows the user's shelf and cloud and passes the user's actions to a presenter that lives as long
 * as the fragment. onViewCreated wires the adapters, the search box, the clicks and the callbacks
 * on the view model's observable fields, and only then attaches to the presenter. onDestroyView
 * detaches it and removes every recorded callback. The presenter drives the screen through the
 * MyShelfView methods, which either fill the two adapters or show dialogs whose choices go back
 * through the lambdas it passed. The shelf list, the cloud list and the empty view are swapped by
 * visibility.
 */
package unnamed

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.dataaccess.webservice.model.mapToMyCloudListItemViewModels
import com.belroto.meb.myshelf.view.dialog.managebook.ManageBookDialog
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.dialog.model.Accept
import com.belroto.meb.view.dialog.model.AcceptThisTime
import com.belroto.meb.view.dialog.model.DownloadChoice
import java.io.File

/**
 * The My Shelf screen: the user's books as its presenter draws them, with search, filter, sort,
 * view modes, packs, selection and each book's menu; the user's cloud in its own rows. Joined to
 * the presenter from its view's creation to its end, and told when it shows and hides. The reader
 * is not part of this app: a book is handed to the system to view.
 */
class MyShelfFragment : Fragment(R.layout.fragment_my_shelf), MyShelfView {

    /**
     * Lazy and held by the fragment, so it outlives each view. It is attached and detached with
     * every view and hears of the fragment's end in onDestroy.
     */
    val presenter: MyShelfFragmentPresenter by lazy { MyShelfFragmentPresenter() }
    /**
     * Lives as long as the fragment and is shared with the adapter and, through getBookViewModel,
     * with the presenter.
     */
    private val viewModel = MyShelfViewModel()
    /**
     * One adapter serves the fragment's whole life; each new view's list is handed the same
     * instance.
     */
    private val adapter by lazy { MyShelfAdapter(presenter, viewModel) }
    private val cloudAdapter by lazy { BindableRecyclerViewAdapter(presenter = presenter) }
    /**
     * Each item's index here is its menu id, so onOptionsItemSelected maps a tapped id back to its
     * item.
     */
    private var menuItems: List<MenuItemType> = emptyList()
    /**
     * Holds every callback that observe registers, so onDestroyView can remove them; otherwise the
     * fragment-long view model would keep calling lambdas that hold the destroyed view.
     */
    private val callbacks = mutableListOf<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    override fun getBookViewModel(): MyShelfViewModel = viewModel

    /**
     * All wiring comes before attachView, so the listeners and observers are already in place for
     * any updates the presenter makes when it attaches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        val list = view.findViewById<RecyclerView>(R.id.my_shelf_list)
        list.adapter = adapter
        view.findViewById<RecyclerView>(R.id.my_shelf_cloud).let {
            it.adapter = cloudAdapter
            it.layoutManager = LinearLayoutManager(requireContext())
        }
        val search = view.findViewById<EditText>(R.id.my_shelf_search)
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The view model is written before the presenter is told, so the presenter reads the
            // new text.
            override fun afterTextChanged(s: Editable?) {
                viewModel.getSearchText().set(s.toString())
                presenter.onSearchTextChanged()
            }
        })
        // Pushes changes made elsewhere, such as by clearSearchText, into the box. The box is only
        // set when it differs, and ObservableField only notifies on a changed value, so the echo
        // through afterTextChanged stops there.
        observe(viewModel.getSearchText()) {
            val text = viewModel.getSearchText().get().orEmpty()
            if (search.text.toString() != text) search.setText(text)
        }
        observe(viewModel.getClearSearchVisible()) { showIf(R.id.my_shelf_clear_search, viewModel.getClearSearchVisible().get()) }
        observe(viewModel.getSearchHintVisible()) { showIf(R.id.my_shelf_search_hint, viewModel.getSearchHintVisible().get()) }
        observe(viewModel.getViewMode()) { applyViewMode(list) }
        observe(viewModel.getAllSelected()) {
            view.findViewById<Button>(R.id.my_shelf_select_all).setText(
                if (viewModel.getAllSelected().get()) R.string.myshelf_deselect_all else R.string.myshelf_select_all)
        }
        // Set here because the observers only fire on a change, which is also why applyViewMode
        // runs once below.
        showIf(R.id.my_shelf_clear_search, false)
        applyViewMode(list)
        click(R.id.my_shelf_clear_search) { presenter.clearSearchText() }
        click(R.id.my_shelf_filter) { presenter.showFilterDialog(it) }
        click(R.id.my_shelf_show) { presenter.showCollectionDialog() }
        click(R.id.my_shelf_select) { presenter.enterSelectionMode() }
        // One button does both jobs: its action follows getAllSelected, as its label does above.
        click(R.id.my_shelf_select_all) { if (viewModel.getAllSelected().get()) presenter.deselectAll() else presenter.selectAll() }
        click(R.id.my_shelf_download_selected) { presenter.checkStorageAndDownload() }
        click(R.id.my_shelf_manage) { presenter.showManageDialog() }
        click(R.id.my_shelf_done) { presenter.resetState() }
        // Tied to the view's lifecycle, so it goes away with the view. When the presenter does not
        // take the press, the callback switches itself off, passes the press on to the next
        // handler or to the activity's default, and then switches back on; left on, that dispatch
        // would come straight back here.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!presenter.handleBackPressed()) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * The presenter hears of the pause before the fragment's own onPause runs.
     */
    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    /**
     * The presenter is detached before the observers are removed, so nothing reaches the views
     * that are being torn down.
     */
    override fun onDestroyView() {
        presenter.detachView()
        callbacks.forEach { (observable, callback) -> observable.removeOnPropertyChangedCallback(callback) }
        callbacks.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    @Deprecated("Options menus of fragments")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Rebuilt from the presenter whenever invalidateMenu asks; each item's id and order are
        // its index in menuItems.
        menuItems = presenter.getMenuItems()
        menuItems.forEachIndexed { index, item -> menu.add(Menu.NONE, index, index, menuLabel(item)) }
    }

    @Deprecated("Options menus of fragments")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // An id outside menuItems is left to other handlers.
        val menuItem = menuItems.getOrNull(item.itemId) ?: return false
        if (presenter.onMenuItemSelected(menuItem)) return true
        // When the presenter does not take the item, Manage enters selection mode; any known item
        // counts as handled.
        if (menuItem == CollectionMenuItem.Manage) presenter.enterSelectionMode()
        return true
    }

    /**
     * ViewMode and Sort have their own labels; every other item is labelled as manage.
     */
    private fun menuLabel(item: MenuItemType): String = getString(when (item) {
        MyShelfMenuItem.ViewMode -> R.string.myshelf_view_mode
        MyShelfMenuItem.Sort -> R.string.myshelf_sort
        else -> R.string.myshelf_manage
    })

    private fun observe(observable: Observable, onChange: () -> Unit) {
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) = onChange()
        }
        observable.addOnPropertyChangedCallback(callback)
        callbacks += observable to callback
    }

    private fun click(id: Int, onClick: (View) -> Unit) = requireView().findViewById<View>(id).setOnClickListener(onClick)

    private fun showIf(id: Int, shown: Boolean) {
        requireView().findViewById<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
    }

    /**
     * GRID uses 3 columns, LARGE_COVER uses 2, and LIST or an unset mode uses a single column. The
     * rebind is needed because the adapter's view types and row models depend on the mode.
     */
    private fun applyViewMode(list: RecyclerView) {
        list.layoutManager = when (viewModel.getViewMode().get()) {
            ShelfViewMode.GRID -> GridLayoutManager(requireContext(), 3)
            ShelfViewMode.LARGE_COVER -> GridLayoutManager(requireContext(), 2)
            else -> LinearLayoutManager(requireContext())
        }
        adapter.notifyDataSetChanged()
    }

    private fun dialog(): AlertDialog.Builder = AlertDialog.Builder(requireContext())

    override fun showBooks(books: List<Book2>, perform: Boolean) {
        // A redraw builds new packs: the selection takes the shown object of each book or pack it holds.
        val selected = viewModel.getSelectedBooks()
        // Two objects count as the same item when book id, series id and pack id all match; the
        // pack id is null for a single book.
        fun Book2.key() = listOf(bookId, seriesId, (this as? BookPack)?.getPackId())
        // E.g. a selected pack with bookId 5, seriesId 9 and pack id 2 is swapped for the new pack
        // with that key. Shown items that were not selected are not added, and selected items
        // missing from the list stay as they were.
        books.forEach { book -> if (selected.removeAll { it.key() == book.key() }) selected.add(book) }
        viewModel.getBooks().value = books
        adapter.setBooks(books)
        // Scrolls to the top only when perform is set.
        if (perform) view?.findViewById<RecyclerView>(R.id.my_shelf_list)?.scrollToPosition(0)
    }

    /**
     * While the cloud is shown, its titles are also the view model's books.
     */
    override fun showMyCloud(books: List<Book2>) {
        viewModel.getBooks().value = books
        cloudAdapter.setItems(books.mapToMyCloudListItemViewModels(Constants.getCoverFolder()))
        // showEmptyState hides the cloud and shows the shelf list, so it must run before the two
        // lines that swap them back.
        showEmptyState(false)
        showIf(R.id.my_shelf_list, false)
        showIf(R.id.my_shelf_cloud, true)
    }

    /**
     * The cloud is hidden on every call, so this returns the screen to the shelf or its empty
     * view.
     */
    override fun showEmptyState(show: Boolean) {
        showIf(R.id.my_shelf_cloud, false)
        showIf(R.id.my_shelf_empty, show)
        showIf(R.id.my_shelf_list, !show)
    }

    override fun setHeader(header: String, count: Int) {
        view?.findViewById<TextView>(R.id.my_shelf_header)?.text = header
        view?.findViewById<TextView>(R.id.my_shelf_count)?.text = count.toString()
    }

    override fun refreshItem(position: Int) {
        // Positions outside the current list are ignored.
        if (position in 0 until adapter.itemCount) adapter.notifyItemChanged(position)
    }

    /**
     * The rebind reads the selection from the view model, so isSelected does not need passing on.
     */
    override fun updateItemSelection(position: Int, isSelected: Boolean) = refreshItem(position)

    override fun notifySelectAll(selected: Boolean) = adapter.notifyDataSetChanged()

    override fun invalidateMenu() {
        activity?.invalidateOptionsMenu()
    }

    /**
     * The manage button follows Constants.IS_COLLECTION_ENABLED rather than the selection state,
     * and the rebind shows or hides each row's check box and buttons.
     */
    override fun updateSelectionUi() {
        val selecting = viewModel.getSelectionMode().get()
        showIf(R.id.my_shelf_selection_bar, selecting)
        showIf(R.id.my_shelf_select, !selecting)
        showIf(R.id.my_shelf_manage, Constants.IS_COLLECTION_ENABLED)
        adapter.notifyDataSetChanged()
    }

    override fun showDownloadProgress(bookId: Int, progress: Double) = adapter.setProgress(bookId, progress)

    override fun showViewModeDialog(viewMode: ShelfViewMode, onSelected: (ShelfViewMode) -> Unit) {
        val modes = ShelfViewMode.values()
        // Labels pair with ShelfViewMode.values() by position, so label i names values()[i]; the
        // checked row is the index of the current mode.
        val labels = listOf(R.string.myshelf_view_mode_list, R.string.myshelf_view_mode_grid, R.string.myshelf_view_mode_large_cover)
        dialog().setTitle(R.string.myshelf_view_mode)
            .setSingleChoiceItems(labels.map { getString(it) }.toTypedArray(), modes.indexOf(viewMode)) { d, which ->
                d.dismiss()
                onSelected(modes[which])
            }.show()
    }

    override fun showSortDialog(sortMode: SortMode, onSelected: (SortMode) -> Unit) {
        val modes = SortMode.values()
        dialog().setTitle(R.string.myshelf_sort)
            .setSingleChoiceItems(modes.map { getString(it.getLabelResId()) }.toTypedArray(), modes.indexOf(sortMode)) { d, which ->
                d.dismiss()
                onSelected(modes[which])
            }.show()
    }

    override fun showFilterDialog(
        anchor: View,
        filterTypes: List<ShelfFilterType>,
        categories: List<String>,
        selected: String,
        onSelected: (ShelfFilter) -> Unit
    ) {
        // Filter types come first, then one CATEGORY filter per category, in the same order as the
        // labels, so the tapped index picks from both lists. The checked row is the filter whose
        // name equals selected, or no row when none matches.
        val filters = filterTypes.map { ShelfFilter(it) } + categories.map { ShelfFilter(ShelfFilterType.CATEGORY, it) }
        val labels = filterTypes.map { getString(it.getLabelResId()) } + categories
        dialog().setTitle(R.string.myshelf_filter)
            .setSingleChoiceItems(labels.toTypedArray(), filters.indexOfFirst { it.getName() == selected }) { d, which ->
                d.dismiss()
                onSelected(filters[which])
            }.show()
    }

    override fun showCollectionDialog(labels: List<String>, onSelected: (Int) -> Unit) {
        // The presenter receives only the tapped index into labels.
        dialog().setTitle(R.string.myshelf_show).setItems(labels.toTypedArray()) { _, which -> onSelected(which) }.show()
    }

    override fun showManageDialog(onSelected: (ManageAction) -> Unit) {
        ManageBookDialog(requireContext(), onSelected).show()
    }

    override fun showBookMenu(position: Int, book: Book2) {
        // The presenter builds the popup for this position and receives the chosen action; when it
        // builds no popup, nothing is shown.
        presenter.createBookPopup(position)?.show(position) { presenter.onItemAction(it) }
    }

    override fun showFileTypeDialog(onSelected: (FileType) -> Unit) {
        // Shown by enum name; the tapped index picks from the same list.
        val types = listOf(FileType.PDF, FileType.EPUB)
        dialog().setTitle(R.string.myshelf_file_type)
            .setItems(types.map { it.name }.toTypedArray()) { _, which -> onSelected(types[which]) }
            .show()
    }

    override fun showDownloadConfirmation(onSelected: (DownloadChoice) -> Unit) {
        // The positive button answers AcceptThisTime and the neutral button answers Accept; cancel
        // only closes the dialog.
        dialog().setTitle(R.string.myshelf_mobile_data_title)
            .setMessage(R.string.myshelf_mobile_data_message)
            .setPositiveButton(R.string.myshelf_download) { _, _ -> onSelected(AcceptThisTime) }
            .setNeutralButton(R.string.myshelf_download_always) { _, _ -> onSelected(Accept) }
            .setNegativeButton(R.string.myshelf_cancel, null)
            .show()
    }

    override fun showRedownloadDialog(onConfirm: () -> Unit) {
        dialog().setTitle(R.string.myshelf_redownload_title)
            .setMessage(R.string.myshelf_redownload_message)
            .setPositiveButton(R.string.myshelf_download) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.myshelf_cancel, null)
            .show()
    }

    override fun showConfirmDialog(title: String, message: String, cancelText: String, okText: String, onConfirm: () -> Unit) {
        dialog().setTitle(title).setMessage(message)
            .setPositiveButton(okText) { _, _ -> onConfirm() }
            .setNegativeButton(cancelText, null)
            .show()
    }

    override fun showPromotionExpiredDialog(book: Book2, onDetail: () -> Unit) {
        dialog().setTitle(book.bookName).setMessage(R.string.myshelf_promotion_expired)
            .setPositiveButton(R.string.myshelf_see_detail) { _, _ -> onDetail() }
            .setNegativeButton(R.string.myshelf_cancel, null)
            .show()
    }

    override fun showErrorDialog(title: String, message: String) {
        dialog().setTitle(title).setMessage(message).setPositiveButton(R.string.myshelf_ok, null).show()
    }

    override fun showAlertMessage(message: String) {
        dialog().setMessage(message).setPositiveButton(R.string.myshelf_ok, null).show()
    }

    override fun showToast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    override fun showNoInternet() = showAlertMessage(getString(R.string.myshelf_no_internet))

    override fun showSyncInProgress() = showToast(getString(R.string.myshelf_sync_in_progress))

    override fun showNotEnoughStorage(requiredMb: Double, availableMb: Double) =
        showAlertMessage(getString(R.string.myshelf_not_enough_storage, requiredMb, availableMb))

    /** Hands the book's file to the system to view. */
    override fun openReader(book: Book2) {
        // The path follows the book's file type, or PDF's when it has none; the file then goes to
        // any app that handles ACTION_VIEW for a generic binary type.
        val file = File(BookDownloader.filePath(book, book.usingFileType ?: FileType.PDF.value!!))
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream"))
    }

    /** The book's details, in their plainest form. */
    override fun showBookDetail(book: Book2) {
        // Name, author, publisher and category fill the string's placeholders in that order.
        dialog().setMessage(getString(R.string.myshelf_detail, book.bookName, book.author, book.publisherName, book.categoryName))
            .setPositiveButton(R.string.myshelf_ok, null)
            .show()
    }

    override fun shareBook(book: Book2) {
        // Shares "name - author" as plain text through a chooser titled with the book's name.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${book.bookName} - ${book.author}")
        startActivity(Intent.createChooser(send, book.bookName))
    }

    override fun reviewBook(book: Book2) = webSearch("${book.bookName} review")

    override fun showMoreFromAuthor(book: Book2) = webSearch(book.author.orEmpty())

    /**
     * Falls back to the book's name, then to an empty query.
     */
    override fun showMoreFromSeries(book: Book2) = webSearch(book.seriesName ?: book.bookName.orEmpty())

    /**
     * The "query" extra carries the text that the web search activity receives.
     */
    private fun webSearch(query: String) = startActivity(Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", query))
}
