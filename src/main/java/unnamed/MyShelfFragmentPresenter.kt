/*
 * Presenter behind the shelf screen. It turns taps, menu choices, dialogs, bus events and search
 * edits into calls on the book, download, collection and setting managers, and then redraws the
 * list through draw. While the screen is not resumed, draw only records the request in
 * pendingDraw; redrawPending replays it on resume. A real draw filters, groups and sorts on
 * BackgroundScope and hands the result and header to the view on UiScope, or routes to drawMyCloud
 * when My Cloud is chosen. Grouping also fills seriesPacks and magazinePacks, which getBookInPack
 * later reads. attachView must run first: most methods return without effect while view is null,
 * and detachView drops the view, download listener and bus registration.
 */
package unnamed

import android.view.View
import androidx.databinding.ObservableBoolean
import com.belroto.meb.R
import com.belroto.meb.view.dialog.model.Accept
import com.belroto.meb.view.dialog.model.AcceptThisTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe

/**
 * Each dependency defaults to the SessionManager instance, so a caller can pass its own manager in
 * place of any of them.
 */
class MyShelfFragmentPresenter(
    private val myBookManager: BookManager = SessionManager.myBookManager(),
    private val userManager: IUserManager = SessionManager.userManager(),
    private val followManger: WishListRepository = SessionManager.followManager(),
    private val mebDownloadManager: MebDownloadManager = SessionManager.mebDownloadManager(),
    private val collectionManager: CollectionManager = SessionManager.collectionManager(),
    private val settingManager: SettingManager = SessionManager.settingManager()
) : BasePresenter {

    /**
     * Set only by attachView and cleared by detachView; the UI callbacks of a draw read it again,
     * so a draw that finishes after detach shows nothing.
     */
    var view: MyShelfView? = null
        private set
    /**
     * False until onResume or setResumed(true); while false, draw records the request instead of
     * running it.
     */
    private var isResumed = false
    /**
     * Holds the merged flags of draws asked for while not resumed; a draw that actually runs sets
     * it back to null.
     */
    private var pendingDraw: PendingDraw? = null
    /**
     * The delayed draw from drawWithDelay; each new call cancels it, so quick typing ends in a
     * single draw after the last change.
     */
    private var drawJob: Job? = null
    /**
     * Filled by the grouping step of draw, keyed by pack id, and read by getBookInPack in the same
     * background job; it starts empty, so a pack opened before any grouping draw finds no books.
     */
    private var seriesPacks: Map<Int, BookPack> = LinkedHashMap()
    private var magazinePacks: Map<Int, BookPack> = LinkedHashMap()
    /**
     * Lazy, so one listener instance is created and that same instance is added in attachView and
     * removed in detachView.
     */
    private val downloadListener: MyShelfFragmentDownloadListener by lazy { MyShelfFragmentDownloadListener(this) }

    /**
     * Only MyShelfMenuItem entries are handled by onMenuItemSelected; the Manage entry, added when
     * collections are enabled, returns false there for another handler.
     */
    override fun getMenuItems(): List<MenuItemType> =
        if (Constants.IS_COLLECTION_ENABLED) listOf(MyShelfMenuItem.ViewMode, MyShelfMenuItem.Sort, CollectionMenuItem.Manage)
        else listOf(MyShelfMenuItem.ViewMode, MyShelfMenuItem.Sort)

    override fun resetState() {
        resetSelectionMode()
    }

    /**
     * Back is consumed in two stages: first leaving selection mode, then closing an opened pack
     * with a redraw; false is returned when neither applies, so the caller handles back itself.
     */
    override fun handleBackPressed(): Boolean {
        if (getSelectionMode()?.get().orDefault()) {
            resetState()
            return true
        }

        val clearSelection = clearSelection()
        if (clearSelection) {
            draw(perform = true)
        }

        return clearSelection
    }

    override fun selectAll() {
        setBooksSelected(true)
    }

    /**
     * The chosen action comes back to onManageActionSelected.
     */
    override fun showManageDialog() {
        view?.showManageDialog(this::onManageActionSelected)
    }

    override fun deselectAll() {
        setBooksSelected(false)
    }

    /**
     * The clear button and the search hint show in turn; the redraw is delayed so typing does not
     * redraw per key.
     */
    override fun onSearchTextChanged() {
        val viewModel = view?.getBookViewModel() ?: return
        val searchText: CharSequence? = viewModel.getSearchText().get()
        val hasSearchText = !searchText.isNullOrEmpty()
        viewModel.getClearSearchVisible().set(hasSearchText)
        viewModel.getSearchHintVisible().set(!hasSearchText)
        drawWithDelay()
    }

    @Subscribe
    fun onBookThumbnailsClear(event: BookThumbnailsClearEvent) {
        // Redraws with both flags false, keeping the opened pack.
        draw()
    }

    /** A finished sync redraws the shelf with the books it left. */
    @Subscribe
    fun onSyncStateChanged(event: SyncStateChangedEvent) {
        // Other sync states are ignored; Idle redraws with perform set.
        if (event.state == SyncState.Idle) onRefresh()
    }

    /** A sync that only deletes books ends before it takes them off the list: their removal redraws too. */
    @Subscribe
    fun onBooksRemoved(event: BooksRemovedEvent) = onRefresh()

    override fun onPause() {
        isResumed = false
    }

    @Subscribe
    fun onReceivedSettingChangedEvent(event: SettingChangedEvent) {
        // A view mode change only updates the observable and needs no redraw; sort changes redraw;
        // a pack sort change redraws only while a pack is open.
        val v = this.view ?: return

        val type = event.getType()

        if (type == SettingChangedEvent.Type.ViewModeChanged) {
            v.getBookViewModel().getViewMode().set(ShelfViewModes.fromValue(settingManager.getShelfViewMode()))
        } else if (type == SettingChangedEvent.Type.SortModeChanged) {
            draw(perform = true)
        } else if (type == SettingChangedEvent.Type.PackSortModeChanged && v.getBookViewModel().getOpenedPack().get() != null) {
            draw(perform = true)
        }
    }

    /** Re-draw the book data when a draw was requested while the shelf was not visible */
    fun redrawPending() {
        // pendingDraw is left as is here; draw clears it when it really runs, and when still not
        // resumed it merges the same flags back.
        val pending = pendingDraw
        if (pending != null) {
            draw(pending.perform, pending.removeSelection)
        }
    }

    /**
     * Maps the chosen collection to the location used as the default source of moveBooks: AllBooks
     * and LatestRead give AllBooks, a Custom with id above 0 gives its CustomCollection, and a
     * Custom with id 0 or below, MyCloud or no choice give Shelf.
     */
    override fun getCurrentCollection(): BookLocation {
        val collection = view?.getBookViewModel()?.getCollection()?.value
        return when {
            collection == ShelfCollection.AllBooks -> BookLocation.AllBooks
            collection == ShelfCollection.LatestRead -> BookLocation.AllBooks
            collection is ShelfCollection.Custom ->
                if (collection.getId() > 0) BookLocation.CustomCollection(collection.getId()) else BookLocation.Shelf
            else -> BookLocation.Shelf
        }
    }

    /** Close the opened book pack, returns true when one was open */
    private fun clearSelection(): Boolean {
        // Copied to a local so the smart cast holds across the calls below.
        val view = view
        return if (view != null && view.getBookViewModel().getOpenedPack().get() != null) {
            view.getBookViewModel().getOpenedPack().set(null)
            true
        } else {
            false
        }
    }

    /** Reset the screen to regular mode after updating book status */
    private fun resetSelectionMode() {
        // The mode is turned off and the selection emptied before the menu and selection UI
        // refresh, so they read the new state.
        getSelectionMode()?.set(false)
        setBooksSelected(false)
        view?.invalidateMenu()
        view?.updateSelectionUi()
    }

    /** Redraw after a delay that depends on the number of books, cancelling any earlier pending redraw */
    fun drawWithDelay() {
        // The delay is computed from the size of the whole book list, not the shown list.
        val delayMillis = computeDrawDelay(myBookManager.getBookList().size)
        // Cancelled before the new job is launched, so at most one delayed draw is waiting.
        drawJob?.cancel()
        val job = BackgroundScope.launchJob {
            delay(delayMillis)
            // drawJob is cleared on the UI thread, where the calls store their jobs, and only while
            // it is still this job, so a newer job stored meanwhile can still be cancelled.
            val thisJob = coroutineContext[Job]
            UiScope.launchJob {
                if (drawJob === thisJob) drawJob = null
                draw(perform = true, removeSelection = true)
            }
        }
        drawJob = job
        job?.start()
    }

    /**
     * associateBy keeps the last collection when two share an id.
     */
    private fun buildCollectionMap(): Map<Int, BookCollection> {
        val list = collectionManager.loadCollectionDataFromDB()
        return list.toList().associateBy { it.getCollectionId() }
    }

    /** Leave the opened book pack and go back to the shelf */
    fun closeBookPack() {
        draw(perform = true, removeSelection = true)
    }

    /** Show the view mode dialog and update the UI */
    fun showViewModeDialog() {
        // Falls back to LIST when no view mode is set yet.
        val v = this.view ?: return

        val mode = v.getBookViewModel().getViewMode().get()

        v.showViewModeDialog(mode ?: ShelfViewMode.LIST) { shelfViewMode ->
            setViewMode(shelfViewMode)
        }
    }

    /**
     * The dialog callback only stores the new sort mode; this method does not call draw itself.
     */
    fun showSortDialog() {
        val v = this.view ?: return
        val sortMode = settingManager.getCurrentSortMode()
        v.showSortDialog(sortMode) { selectedSortMode ->
            settingManager.setCurrentSortMode(selectedSortMode)
        }
    }

    /**
     * Reads the stored value, so the observable matches the setting after attach.
     */
    fun updateViewModeSetting() {
        val viewModel = view?.getBookViewModel() ?: return
        viewModel.getViewMode().set(ShelfViewModes.fromValue(settingManager.getShelfViewMode()))
    }

    override fun onResume() {
        isResumed = true
        // Download state is refreshed before the pending draw, so the redraw sees it.
        mebDownloadManager.refreshDownloadState()
        redrawPending()
    }

    /**
     * Does nothing when the book is not in the shown list; otherwise only that row is refreshed.
     */
    fun scrollToBook(bookId: Int) {
        val index = findBookIndex(bookId) ?: return
        view?.refreshItem(index)
    }

    /** Selection mode state of the shelf, null when no view is attached */
    override fun getSelectionMode(): ObservableBoolean? = view?.getBookViewModel()?.getSelectionMode()

    override fun checkStorageAndDownload() {
        val v = this.view ?: return
        // Selected items are copied and passed through flatBookPack before their sizes are summed.
        val books = v.getBookViewModel().getSelectedBooks().toList().flatBookPack()
        // A Long, as the sizes of many books together can pass what an Int holds.
        var totalRequiredSize = 0L
        // Example: files of 1,500,000,000 and 800,000,000 bytes add to 2,300,000,000, above
        // Int.MAX_VALUE of 2,147,483,647.
        for (book in books) {
            // A sample counts its sample file size, any other book its full file size.
            totalRequiredSize += book.getIsSample().ifTrue(book.getUsingSampleFileSize())
                .orElse(book.getUsingBookFileSize())
        }
        val currentAvailableSize = StorageUtils.getAvailableBytes()
        // a size below 1 means the free space is unknown
        if (currentAvailableSize >= 1L && totalRequiredSize > currentAvailableSize) {
            v.showNotEnoughStorage(totalRequiredSize.toDouble() / 1048576.0, currentAvailableSize.toDouble() / 1048576.0)
            return
        }
        // Selection mode ends only when the download goes ahead; after a shortage the selection
        // stays.
        resetSelectionMode()
        downloadBooksAndRefresh(books)
    }

    override fun enterSelectionMode() {
        // Turns the mode on and refreshes menu and selection UI, the reverse of resetSelectionMode
        // apart from the selection itself.
        getSelectionMode()?.set(true)
        view?.invalidateMenu()
        view?.updateSelectionUi()
    }

    /** Move a book to cloud after confirmation */
    fun moveToCloud(book: Book2) {
        // The book is moved only after the user confirms the dialog.
        showMoveToCloudDialog {
            removeFromShelf(book)
        }
    }

    /** Cancel downloading process of a book */
    fun cancelDownload(book: Book2) {
        // Cancels by book id.
        mebDownloadManager.cancelDownload(book.getBookId())
    }

    /** Update the selection state of a book, returns true when it became selected */
    fun toggleBookSelection(book: Book2): Boolean {
        // Works on the view model's selected collection in place; returns false when no view is
        // attached.
        val books = view?.getBookViewModel()?.getSelectedBooks() ?: return false
        return if (books.contains(book)) {
            books.remove(book)
            false
        } else {
            books.add(book)
            true
        }
    }

    private fun removeFromShelf(book: Book2) {
        // A pack moves all of its books; the source is Shelf here, not the current collection.
        val books = if (book is BookPack) book.books else listOf(book)
        moveBooks(books, BookLocation.Shelf, BookLocation.Cloud)
    }

    override fun onRefresh() {
        // Redraws with perform set and the opened pack kept.
        draw(perform = true)
    }

    /** Lets the user choose what the shelf shows: its books, all books, the latest read, a collection or My Cloud. */
    fun showCollectionDialog() {
        val v = view ?: return
        // choices and labels are built in the same order so the chosen index names the same entry
        // in both: three fixed entries, one per collection, then My Cloud. Example: with 2
        // collections there are 6 entries and index 5 is My Cloud; the null first entry is the
        // plain shelf.
        val collections = collectionManager.loadCollectionDataFromDB()
        val choices = listOf(null, ShelfCollection.AllBooks, ShelfCollection.LatestRead) +
            collections.map { ShelfCollection.Custom(it.getCollectionId()) } + ShelfCollection.MyCloud
        val labels = listOf(R.string.mybook_base_header_myshelf_all, R.string.all_books_collection_name, R.string.latest_read_collection_name)
            .map { UIUtils.getString(it) } + collections.map { it.getName().orEmpty() } + UIUtils.getString(R.string.my_cloud_collection_name)
        v.showCollectionDialog(labels) { chosen ->
            v.getBookViewModel().getCollection().value = choices[chosen]
            // removeSelection closes a pack opened under the previous collection.
            draw(perform = true, removeSelection = true)
        }
    }

    /** A tap on a row of My Cloud: a pack opens to its books under its back row, and the back row closes it. */
    fun onCloudItemTapped(position: Int) {
        // Rows that are neither a pack nor the back row do nothing; the redraw after opening goes
        // to drawMyCloud because My Cloud is the chosen collection.
        val book = getBookAt(position)
        if (book is BookPack) {
            openBookPack(book)
            draw(perform = true)
        } else if (book == backButtonBook) {
            closeBookPack()
        }
    }

    /** Check whether the book can be opened and start downloading it */
    override fun onBookClicked(viewModel: MyShelfItemViewModel) {
        // Taps are ignored in selection mode and need a connection before the book is looked up by
        // id.
        if (getSelectionMode()?.get().orDefault()) {
            return
        }
        if (!NetworkUtils.isConnected()) {
            view?.showNoInternet()
            return
        }

        // A book missing from the manager or past its borrow date stops here; the expiry check
        // shows its own message.
        val book = myBookManager.getBook(viewModel.getBookId()) ?: return
        if (isBookExpired(book)) return

        // A negative isUsingAlter means no file variant is chosen yet; when an alternative exists,
        // the user picks the file type before the download starts.
        if (book.isAlterAvailable() && book.isUsingAlter() < 0) {
            view?.showFileTypeDialog { fileType ->
                applyFileType(book, fileType)
                startDownload(book)
            }
        } else {
            startDownload(book)
        }
    }

    override fun onMoreClicked(viewModel: ShelfItemViewModel) {
        // The more button opens the same book menu as a long tap.
        onBookSelectedInList(viewModel)
    }

    fun onBookSelectedInList(viewModel: ShelfItemViewModel) {
        // The menu is refused while a sync runs; otherwise the row at the view model's position in
        // the shown list is used.
        if (myBookManager.isSyncingState()) {
            view?.showSyncInProgress()
            return
        }
        val books = view?.getBookViewModel()?.getBooks()?.value ?: return
        val book = books[viewModel.getPosition()] ?: return
        view?.showBookMenu(viewModel.getPosition(), book)
    }

    /** Open the confirmation dialog before a book is deleted */
    fun confirmDelete(book: Book2) {
        // Dialog texts are picked by app code and by language 0; the cancel text set here is kept
        // wherever a branch does not replace it. Confirming runs removeFromShelf, the same move
        // used by moveToCloud.
        var cancelText = "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01"
        val message: String
        val okText: String
        val title: String

        if ("NIP" == AppConfig.appCode) {
            if (LanguageSettings.getLanguage() == 0) {
                val viewModel = view?.getBookViewModel()
                // Only this branch names the target, using the view model's archive state.
                val deleteTarget = if (viewModel != null && viewModel.isArchive()) "archive" else "shelf"
                message = StringBuilder()
                    .append("\u0e01\u0e32\u0e23\u0e25\u0e1a\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e08\u0e32\u0e01 ")
                    .append(deleteTarget)
                    .append(" \u0e08\u0e30\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e2b\u0e32\u0e22\u0e44\u0e1b\u0e16\u0e32\u0e27\u0e23 \u0e41\u0e25\u0e30\u0e04\u0e38\u0e13\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e19\u0e33\u0e01\u0e25\u0e31\u0e1a\u0e21\u0e32\u0e2d\u0e48\u0e32\u0e19\u0e44\u0e14\u0e49\u0e2d\u0e35\u0e01 \u0e41\u0e19\u0e48\u0e43\u0e08\u0e27\u0e48\u0e32\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e25\u0e1a\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e40\u0e25\u0e48\u0e21\u0e19\u0e35\u0e49")
                    .toString()
                okText = "\u0e43\u0e0a\u0e48"
                title = "\u0e04\u0e33\u0e40\u0e15\u0e37\u0e2d\u0e19"
            } else {
                okText = "Yes"
                cancelText = "No"
                message = "Are you sure that you want to permanently delete selected book(s)? This action CANNOT be undone."
                title = "WARNING"
            }
        } else if (LanguageSettings.getLanguage() == 0) {
            okText = "\u0e25\u0e1a"
            message = "\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e08\u0e30\u0e25\u0e1a\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e40\u0e25\u0e48\u0e21\u0e19\u0e35\u0e49\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48"
            title = "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e01\u0e32\u0e23\u0e25\u0e1a\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d"
        } else {
            okText = "Delete"
            cancelText = "Cancel"
            message = "Are you sure that you want to permanently delete selected book?"
            title = "Permanently delete book confirmation"
        }

        view?.showConfirmDialog(title, message, cancelText, okText) {
            removeFromShelf(book)
        }
    }

    /** Check the free storage and the mobile data confirmation before downloading a book */
    private fun startDownload(book: Book2) {
        // Uses the same size rule as checkStorageAndDownload: a free space below 1 or enough free
        // space allows the download.
        val requiredSize = book.getIsSample().ifTrue(book.getUsingSampleFileSize())
            .orElse(book.getUsingBookFileSize())
        val availableSize = StorageUtils.getAvailableBytes()
        if (availableSize < 1L || requiredSize <= availableSize) {
            // Only a big book on mobile data asks first; Accept also stores the always-allow
            // choice, AcceptThisTime downloads once, and any other answer downloads nothing.
            if (NetworkUtils.isMobileData() && myBookManager.isBigBook(book.getBookId())) {
                view?.showDownloadConfirmation { confirmation ->
                    if (confirmation == Accept) {
                        userManager.setAlwaysAllowDownload()
                        downloadWithCheck(book)
                    } else if (confirmation == AcceptThisTime) {
                        downloadWithCheck(book)
                    }
                }
            } else {
                downloadWithCheck(book)
            }
        } else {
            view?.showNotEnoughStorage(requiredSize.toDouble() / 1048576.0, availableSize.toDouble() / 1048576.0)
        }
    }

    /** Delete the downloaded files of a book */
    fun deleteLocalFile(book: Book2) {
        // Returns when singleBook gives null; a running download is cancelled before the files are
        // deleted.
        val mainBook = book.singleBook() ?: return
        cancelDownload(mainBook)
        // The row is refreshed only when the delete reports success, found by the item passed in,
        // which may be a pack.
        if (myBookManager.deleteBook(mainBook)) {
            val position = getBookPosition(book)
            if (position != null) {
                view?.refreshItem(position)
            }
        }
    }

    /** Find the position of the book in the shown list */
    fun getBookPosition(book: Book2): Int? {
        val books = view?.getBookViewModel()?.getBooks()?.value ?: return null
        // indexOf gives -1 for a missing book, which becomes null.
        return books.indexOf(book).takeIf { index -> index > -1 }
    }

    /**
     * The view is stored first because updateViewModeSetting and draw read it; when not yet
     * resumed, the closing draw only records a pending request.
     */
    override fun attachView(view: MyShelfView) {
        this.view = view
        updateViewModeSetting()
        mebDownloadManager.addListener(downloadListener)
        EventDispatcher.register(this)
        view.invalidateMenu()
        draw()
    }

    /**
     * Used for single books; isMp3UsingTtsEnabled is passed through to queueBook.
     */
    private fun downloadWithCheck(book: Book2, isMp3UsingTtsEnabled: Boolean = false) {
        if (!NetworkUtils.isConnected()) {
            if ("NIP" == AppConfig.appCode) {
                view?.showAlertMessage("Internet connection appears to be offline \n\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e34\u0e19\u0e40\u0e17\u0e2d\u0e23\u0e4c\u0e40\u0e19\u0e47\u0e15\u0e44\u0e14\u0e49")
            } else {
                view?.showAlertMessage("No internet connection. Cannot download this book")
            }
            setDownloadsRunning()
        }
        // A book that already has a downloader is not queued again.
        if (mebDownloadManager.getDownloader(book.getBookId()) != null) return

        mebDownloadManager.queueBook(book, isMp3UsingTtsEnabled)
    }

    override fun onItemLongTapped(viewModel: ShelfItemViewModel): Boolean {
        // Returns true to consume the long tap after showing the book menu.
        onBookSelectedInList(viewModel)
        return true
    }

    fun onAddToWishListClicked(book: Book2) {
        // The wish list call runs on BackgroundScope and the toast is posted on UiScope.
        BackgroundScope.launchJob {
            val result = followManger.updateBookWishList(book.getBookId(), true)
            UiScope.launchJob {
                val message = result.isSuccess().ifTrue("${book.getBookName()} is added to wish list")
                    .orElse("fail to add ${book.getBookName()} to wish list${result.getMessage()?.let { ": $it" } ?: ""}")
                view?.showToast(message)
            }
        }
    }

    /** Show the filter dialog with the filter types and the categories of all books */
    override fun showFilterDialog(view: View) {
        val shelfView = this.view ?: return

        // Categories come from the whole book list, not the shown list, without duplicates and
        // sorted; with no filter set the ALL name is preselected.
        val categories = myBookManager.getBookList().map { it.getCategoryName() }.distinct().sorted()
        val selectedCategory = shelfView.getBookViewModel().getFilter().get()?.getName() ?: ShelfFilterType.ALL.name

        shelfView.showFilterDialog(view, filterTypes, categories, selectedCategory) { newFilter ->
            shelfView.getBookViewModel().getFilter().set(if (newFilter.getType() == ShelfFilterType.ALL) null else newFilter)
            draw(perform = true, removeSelection = true)
        }
    }

    /**
     * Resuming through here also runs a waiting draw; passing false only stops later draws from
     * running.
     */
    override fun setResumed(resumed: Boolean) {
        isResumed = resumed
        redrawPending()
    }

    /**
     * The default false pauses the download manager; true resumes it.
     */
    private fun setDownloadsRunning(running: Boolean = false) {
        if (running) {
            mebDownloadManager.resume()
        } else {
            mebDownloadManager.pause()
        }
    }

    override fun detachView() {
        // Clearing the view first makes draw callbacks still in flight find no view.
        view = null
        mebDownloadManager.removeListener(downloadListener)
        EventDispatcher.unregister(this)
    }

    /** Index of the book with the given id in the shown list, null when it is not there */
    fun findBookIndex(bookId: Int): Int? {
        val books = view?.getBookViewModel()?.getBooks()?.value ?: return null
        // Matches by id and returns the first match.
        return books.indexOfFirst { it.getBookId() == bookId }.takeIf { index -> index > -1 }
    }

    override fun onDownloadCancelClicked(viewModel: MyShelfItemViewModel) {
        if (getSelectionMode()?.get().orDefault()) {
            return
        }
        val book = myBookManager.getBook(viewModel.getBookId()) ?: return
        // Ignored in selection mode, like a book click.
        cancelDownload(book)
    }

    override fun clearSearchText() {
        // Only the text is set here; the clear button and hint are updated in onSearchTextChanged.
        view?.getBookViewModel()?.getSearchText()?.set("")
    }

    override fun onItemTapped(viewModel: ShelfItemViewModel) {
        if (myBookManager.isSyncingState()) {
            view?.showSyncInProgress()
            return
        }

        // Taps are refused during a sync; the book is taken from the shown list by position.
        val book = getBookAt(viewModel.getPosition()) ?: return
        if (getSelectionMode()?.get().orDefault()) {
            val bookId = book.getBookId()
            // Rows with id -7 or -6, the back button item, cannot be selected.
            if (bookId == -7 || bookId == -6) {
                return
            }
            val isSelected = toggleBookSelection(book)
            view?.getBookViewModel()?.let { shelfViewModel ->
                shelfViewModel.getHasSelection().set(shelfViewModel.getSelectedBooks().size > 0)
                val books = shelfViewModel.getBooks().value
                shelfViewModel.getAllSelected().set(books != null && books.size == shelfViewModel.getSelectedBooks().size)
            }
            view?.updateItemSelection(viewModel.getPosition(), isSelected)
        } else if (book is BookPack) {
            openBookPack(book)
            draw(perform = true)
        } else {
            if (book == backButtonBook) {
                closeBookPack()
                return
            }
            if (isBookExpired(book)) return
            openBook(book)
        }
    }

    /**
     * Selecting adds every shown item; deselecting empties the selection; the view is told to
     * update all rows.
     */
    fun setBooksSelected(selected: Boolean) {
        val v = view ?: return
        val viewModel = v.getBookViewModel()
        if (selected) {
            val books = viewModel.getBooks().value
            if (books != null) {
                viewModel.getSelectedBooks().addAll(books)
            }
        } else {
            viewModel.getSelectedBooks().clear()
        }
        viewModel.getHasSelection().set(selected)
        viewModel.getAllSelected().set(selected)
        v.notifySelectAll(selected)
    }

    /** Show a message and return true when the borrow period of the book has ended */
    fun isBookExpired(bookObj: Book2): Boolean {
        // A book without an expiry date counts as not expired; characters up to a space are
        // trimmed before the date check.
        val borrowExpiredDate = bookObj.getBorrowExpiredDate() ?: return false

        if (!myBookManager.isExpiredDate(borrowExpiredDate.trim { it <= ' ' })) {
            return false
        }
        // A promotion expiry gets a dialog that can open the book detail; otherwise the message
        // depends on the subscription flag, then on an app type containing "library".
        if ("promotion" == bookObj.getExpireType()) {
            view?.showPromotionExpiredDialog(bookObj) {
                view?.showBookDetail(bookObj)
            }
        } else if (Constants.IS_SUBSCRIPTION) {
            view?.showAlertMessage("\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e2d\u0e48\u0e32\u0e19\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e44\u0e14\u0e49 \u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e08\u0e32\u0e01\u0e2d\u0e32\u0e22\u0e38\u0e2a\u0e21\u0e32\u0e0a\u0e34\u0e01\u0e44\u0e14\u0e49\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14\u0e25\u0e07\u0e41\u0e25\u0e49\u0e27 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e48\u0e2d\u0e2d\u0e32\u0e22\u0e38\u0e2a\u0e21\u0e32\u0e0a\u0e34\u0e01\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1b\u0e34\u0e14\u0e2d\u0e48\u0e32\u0e19")
        } else if (Constants.APP_TYPE.contains("library")) {
            view?.showAlertMessage("\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e2d\u0e48\u0e32\u0e19\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e44\u0e14\u0e49 \u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e08\u0e32\u0e01\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e2b\u0e21\u0e14\u0e2d\u0e32\u0e22\u0e38\u0e41\u0e25\u0e49\u0e27")
        } else {
            view?.showAlertMessage("\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e2d\u0e48\u0e32\u0e19\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e44\u0e14\u0e49 \u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e08\u0e32\u0e01\u0e23\u0e30\u0e22\u0e30\u0e42\u0e1b\u0e23\u0e42\u0e21\u0e0a\u0e31\u0e19\u0e44\u0e14\u0e49\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14\u0e25\u0e07\u0e41\u0e25\u0e49\u0e27 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e0b\u0e37\u0e49\u0e2d\u0e40\u0e25\u0e48\u0e21\u0e40\u0e15\u0e47\u0e21\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1b\u0e34\u0e14\u0e2d\u0e48\u0e32\u0e19")
        }

        return true
    }

    /** Download a book again, with its main or its alternative file */
    private fun downloadBook(book: Book2, useAlter: Boolean = false) {
        // The book is refreshed and its variant set before it is read again, so the download uses
        // the updated record.
        myBookManager.refreshBook(book.getBookId())
        updateAlterState(book, useAlter.ifTrue(FileVariant.ALTER).orElse(FileVariant.MAIN))
        val refreshedBook = myBookManager.getBook(book.getBookId())
        if (refreshedBook != null) {
            cancelDownload(refreshedBook)
            // The true argument sets isMp3UsingTtsEnabled; the list redraws even when the
            // refreshed book is missing.
            downloadWithCheck(refreshedBook, true)
        }
        draw()
    }

    /** Open a book in the reader */
    private fun openBook(book: Book2, isConfirmed: Boolean = false) {
        // prepareOpenBook takes three callbacks: a failure, an action the user must take, and
        // success.
        myBookManager.prepareOpenBook(book, isConfirmed,
            { fail ->
                if (fail == UnsupportedBookFile) {
                    view?.showErrorDialog("Book currently not support",
                        UIUtils.getString(R.string.myshelf_open_book_error_book_not_support))
                } else if (fail == NetworkUnavailable) {
                    view?.showAlertMessage(UIUtils.getString(R.string.myshelf_open_book_error_no_internet))
                } else if (fail == BookFileMissing || fail == BookFileCorrupted) {
                    // A missing or corrupted file still opens the reader.
                    view?.openReader(book)
                }
            },
            { action ->
                if (action == ConfirmLargeDownload) {
                    view?.showDownloadConfirmation { confirmation ->
                        if (confirmation == Accept) {
                            userManager.setAlwaysAllowDownload()
                            // After the mobile data confirmation the open is retried with
                            // isConfirmed true.
                            openBook(book, true)
                        } else if (confirmation == AcceptThisTime) {
                            openBook(book, true)
                        }
                    }
                } else if (action == ChooseFileType) {
                    view?.showFileTypeDialog { fileType ->
                        applyFileType(book, fileType)
                        // The retry keeps the caller's isConfirmed value. The mobile data confirmation path
                        // instead retries with true.
                        openBook(book, isConfirmed)
                    }
                } else if (action == RedownloadRequired) {
                    view?.showRedownloadDialog {
                        // Redownloads the alternative file when the book currently uses the alter
                        // file type, else the main file.
                        downloadBook(book, book.getUsingFileType() == book.getAlterFileType())
                    }
                }
            },
            {
                // The book is marked opened before the reader starts.
                myBookManager.markBookOpened(book.getBookId())
                view?.openReader(book)
            }
        )
    }

    /**
     * A popup is built only for a shown book with a borrow expiry date that is not past, and while
     * an activity is available; otherwise null.
     */
    override fun createBookPopup(position: Int): BookActionPopup? {
        val book = getBookAt(position) ?: return null
        val borrowExpiredDate = book.getBorrowExpiredDate() ?: return null
        if (myBookManager.isExpiredDate(borrowExpiredDate.trim { it <= ' ' })) {
            return null
        }
        val activity = view?.getActivity() ?: return null
        return BookActionPopup(book, activity, mebDownloadManager)
    }

    /**
     * getOrNull gives null for a position outside the shown list.
     */
    fun getBookAt(position: Int): Book2? =
        view?.getBookViewModel()?.getBooks()?.value?.getOrNull(position)

    override fun onMenuItemSelected(menuItem: MenuItemType): Boolean {
        // Other menu item types return false so they can be handled elsewhere.
        val item = menuItem as? MyShelfMenuItem ?: return false
        return when (item) {
            MyShelfMenuItem.Sort -> {
                showSortDialog()
                true
            }
            MyShelfMenuItem.ViewMode -> {
                showViewModeDialog()
                true
            }
        }
    }

    override fun onItemAction(itemViewModel: BookMenuItemViewModel) {
        // Actions that need the internet are stopped before the book is even looked up.
        if (itemViewModel.getType().getRequireInternet() && !NetworkUtils.isConnected()) {
            view?.showNoInternet()
            return
        }
        val book = getBookAt(itemViewModel.getPosition()) ?: return
        // Actions using mainBook do nothing when singleBook gives null; move, wish list, delete
        // and local delete take the row item, which may be a pack.
        val mainBook = book.singleBook()
        when (itemViewModel.getType()) {
            BookMenuAction.BOOK_DETAIL -> if (mainBook != null) view?.showBookDetail(mainBook)
            BookMenuAction.MOVE_TO_CLOUD -> moveToCloud(book)
            BookMenuAction.ADD_TO_WISH_LIST -> onAddToWishListClicked(book)
            BookMenuAction.DELETE -> confirmDelete(book)
            BookMenuAction.DELETE_LOCAL_FILE -> deleteLocalFile(book)
            BookMenuAction.RE_DOWNLOAD -> if (mainBook != null) downloadBook(mainBook)
            BookMenuAction.RE_DOWNLOAD_ALTER -> if (mainBook != null) downloadBook(mainBook, true)
            BookMenuAction.SHARE -> if (mainBook != null) view?.shareBook(mainBook)
            BookMenuAction.REVIEW -> if (mainBook != null) view?.reviewBook(mainBook)
            BookMenuAction.MORE_FROM_AUTHOR -> if (mainBook != null) view?.showMoreFromAuthor(mainBook)
            BookMenuAction.MORE_FROM_SERIES -> if (mainBook != null) view?.showMoreFromSeries(mainBook)
            else -> {
            }
        }
    }

    override fun getBookPrice(book: Book2): Double = myBookManager.getBookPrice(book)

    private fun onManageActionSelected(action: ManageAction) {
        val selectedBooks = view?.getBookViewModel()?.getSelectedBooks() ?: return
        // The selection is copied first, so resetSelectionMode below does not empty the list a
        // pending cloud dialog will move.
        val books = selectedBooks.toList().flatBookPack()
        // Only the move to cloud waits for a confirmation; the other actions move at once.
        if (action == ManageAction.MoveToCloud) {
            showMoveToCloudDialog {
                moveBooks(books, BookLocation.Shelf, BookLocation.Cloud)
            }
        } else if (action is ManageAction.AddToCollection) {
            val collection = action.getCollection()
            if (collection != null) {
                // Adding uses the current collection as source; moving to a collection uses
                // AllBooks as source.
                moveBooks(books, target = BookLocation.CustomCollection(collection.getCollectionId()))
            }
        } else if (action is ManageAction.MoveToCollection) {
            val collection = action.getCollection()
            if (collection != null) {
                moveBooks(books, BookLocation.AllBooks, BookLocation.CustomCollection(collection.getCollectionId()))
            }
        } else if (action == ManageAction.Archive) {
            moveBooks(books, target = BookLocation.Archive)
        } else if (action == ManageAction.MoveToShelf) {
            moveBooks(books, target = BookLocation.Shelf)
        }
        // Runs right after the action is chosen, before any dialog is answered.
        resetSelectionMode()
    }

    /** Filter, group and sort the books in the background, then show them
     * @param perform passed to the view together with the books
     * @param removeSelection close the opened book pack first
     */
    private fun draw(perform: Boolean = false, removeSelection: Boolean = false) {
        // No view means nothing to draw and nothing is recorded.
        val viewModel = view?.getBookViewModel() ?: return
        if (!isResumed) {
            // remember the request and merge it with an earlier one until the shelf is visible again
            val pendingPerform = perform || pendingDraw?.perform.orDefault()
            val pendingRemoveSelection = removeSelection || pendingDraw?.removeSelection.orDefault()
            pendingDraw = PendingDraw(pendingPerform, pendingRemoveSelection)
            return
        }
        pendingDraw = null
        if (removeSelection) {
            // Closing the pack before the collection check lets both the shelf and My Cloud paths
            // see no open pack.
            clearSelection()
        }
        // My Cloud takes its own path and skips the filtering and grouping below.
        if (viewModel.getCollection().value == ShelfCollection.MyCloud) {
            drawMyCloud(viewModel.getOpenedPack().get())
            return
        }
        BackgroundScope.launchJob {
            val searchText: String? = viewModel.getSearchText().get()
            val collection = viewModel.getCollection().value
            // The plain shelf loads collections only without search text; a Custom collection
            // loads them in every case; other choices pass null.
            val collectionMap = when (collection) {
                null -> buildCollectionMap().takeIf { searchText.isNullOrEmpty() }
                is ShelfCollection.Custom -> buildCollectionMap()
                else -> null
            }
            // Search text drops the collection id, the latest read key and the filter, so a search
            // covers the books without those limits.
            val collectionId = (collection?.takeIf { searchText.isNullOrEmpty() } as? ShelfCollection.Custom)?.getId()
            val latestReadKey = if ((collection?.takeIf { searchText.isNullOrEmpty() } as? ShelfCollection.LatestRead) != null) {
                BookCollection.latestReadKey()
            } else {
                null
            }
            val filter = viewModel.getFilter().get()?.takeIf { searchText.isNullOrEmpty() }
            val sortMode = settingManager.getCurrentSortMode()
            val pack = viewModel.getOpenedPack().get()
            val allBooks = myBookManager.getBookList()
            // All criteria go to filterBooks in one call, together with the sort mode and the
            // opened pack's type.
            val filteredBooks = allBooks.filterBooks(latestReadKey, collectionId, collectionMap, searchText, filter, sortMode, pack?.getType())

            // books are grouped into packs only on the plain shelf and for filters by type or category
            val shouldGroup = searchText.isNullOrEmpty() && when (filter?.getType()) {
                ShelfFilterType.CATEGORY,
                ShelfFilterType.NONE,
                ShelfFilterType.ALL,
                ShelfFilterType.BOOK,
                ShelfFilterType.MAGAZINE,
                ShelfFilterType.AUDIO_BOOK,
                null -> true
                // Any search text, and these filter types, give a flat list without packs.
                ShelfFilterType.NON_SAMPLE,
                ShelfFilterType.SAMPLE,
                ShelfFilterType.NEW,
                ShelfFilterType.UNREAD,
                ShelfFilterType.UNFINISHED_READ,
                ShelfFilterType.MEMBER -> false
            }

            val shownBooks = if (shouldGroup) {
                // Grouping also stores the pack maps as a side effect that getBookInPack reads
                // right after.
                val grouped = filteredBooks.groupBookToPack()
                seriesPacks = grouped.seriesPacksMap
                magazinePacks = grouped.subscriptionPacksMap
                val groupedBooks = grouped.mixedBooks
                if (pack != null) {
                    // A pack that no longer has books falls back to the grouped list.
                    getBookInPack(pack, sortMode) ?: groupedBooks
                } else {
                    groupedBooks
                }
            } else {
                filteredBooks
            }

            UiScope.launchJob {
                val currentView = view
                if (currentView != null) {
                    if (shownBooks.isEmpty()) {
                        // An empty plain shelf shows the empty state without calling showBooks; an
                        // empty search or filter result still shows the empty list so old rows go
                        // away.
                        if (searchText.isNullOrEmpty() && filter == null) {
                            currentView.showEmptyState(true)
                        } else {
                            currentView.showEmptyState(false)
                            currentView.showBooks(shownBooks, perform)
                        }
                    } else {
                        currentView.showEmptyState(false)
                        currentView.showBooks(shownBooks, perform)
                    }

                    // The plain empty shelf gets the default header with count 0 and no further
                    // header work.
                    if (shownBooks.isEmpty() && searchText.isNullOrEmpty() && filter == null
                        && collectionId == null && latestReadKey == null) {
                        currentView.setHeader(UIUtils.getString(R.string.mybook_base_header_myshelf_all), 0)
                        return@launchJob
                    }

                    val packName = pack?.getName()
                    // A Custom collection takes its name from collectionMap, which is null when
                    // none was loaded.
                    val collectionName = when (collection) {
                        is ShelfCollection.Custom -> collectionMap?.get(collection.getId())?.getName()
                        ShelfCollection.AllBooks -> UIUtils.getString(R.string.all_books_collection_name)
                        ShelfCollection.LatestRead -> UIUtils.getString(R.string.latest_read_collection_name)
                        else -> null
                    }
                    val filterType = filter?.getType()
                    val filterName = when (filterType) {
                        // No filter, ALL or NONE add no filter name; a category uses its own name;
                        // other types use their label.
                        null, ShelfFilterType.ALL, ShelfFilterType.NONE -> null
                        ShelfFilterType.CATEGORY -> filter?.getName()
                        else -> UIUtils.getString(filterType.getLabelResId())
                    }

                    // Priority is search, then pack, then collection with filter, collection,
                    // filter, then the default. Example: collection Work with category Novel uses
                    // the collection_filtered string with both names.
                    val header = when {
                        !searchText.isNullOrEmpty() ->
                            UIUtils.formatString(R.string.mybook_base_header_search_result, searchText)
                        packName != null -> packName
                        collectionName != null && filterName != null ->
                            UIUtils.formatString(R.string.mybook_base_header_collection_filtered, collectionName, filterName)
                        collectionName != null ->
                            UIUtils.formatString(R.string.mybook_base_header_collection_all, collectionName)
                        filterName != null ->
                            UIUtils.formatString(R.string.mybook_base_header_myshelf_filtered, filterName)
                        else -> UIUtils.getString(R.string.mybook_base_header_myshelf_all)
                    }
                    // inside a pack the back button item is not counted
                    val count = if (pack != null && shownBooks.isEmpty()) {
                        0
                    } else if (pack != null) {
                        // Example: a pack showing 4 rows, the back row and 3 books, gives 3.
                        shownBooks.size - 1
                    } else {
                        // Outside a pack the count is taken before grouping: 10 books shown as 4
                        // pack rows report 10.
                        filteredBooks.size
                    }
                    currentView.setHeader(header, count)
                }
            }
            // The cache gets the shown list from the background job, apart from the UI callback
            // above.
            ShelfBookCache.getInstance().setBooks(shownBooks)
        }
    }

    /** Shows the user's cloud: its titles, or the books of its opened [pack] led by the back button item. */
    private fun drawMyCloud(pack: OpenedPack?) {
        // The opened pack is matched by id and by pack type; without a match, including when no
        // pack is open, the plain list of titles is shown.
        getMyCloudManager().loadMyCloud { result ->
            val titles = result.success.orEmpty()
            val opened = titles.firstOrNull { pack != null && it is BookPack && it.getPackId() == pack.getId() && PackTypes.fromValue(it.getPackType()) == pack.getType() }
            val books = if (opened is BookPack) listOf(backButtonBook) + opened.sortedBookList() else titles
            view?.showMyCloud(books)
            // The count flattens packs: an opened pack counts its books, otherwise all titles are
            // flattened and counted.
            view?.setHeader(opened?.getBookName() ?: UIUtils.getString(R.string.my_cloud_collection_name), (opened?.let(::listOf) ?: titles).flatBookPack().size)
        }
    }

    /** Books of the opened pack, led by the back button item, or null when the pack is empty */
    private fun getBookInPack(pack: OpenedPack, sortMode: SortMode): List<Book2>? {
        // Reads the maps filled by the most recent grouping draw.
        val books = when (pack.getType()) {
            PackType.SERIES -> seriesPacks[pack.getId()]?.books
            PackType.MAGAZINE -> magazinePacks[pack.getId()]?.books
        }

        // This runs inside the background job, so closing the pack is posted to the UI; null makes
        // draw show the grouped list.
        if (books == null || books.isEmpty()) {
            UiScope.launchJob {
                clearSelection()
            }
            return null
        }
        // The back row is inserted after sorting so it stays first.
        return books.filterBooks(sortMode = sortMode, packType = pack.getType()).toMutableList().apply {
            add(0, backButtonBook)
        }
    }

    private fun openBookPack(bookPack: BookPack) {
        val openedPack = view?.getBookViewModel()?.getOpenedPack() ?: return
        // Type, id and name are stored so draw and drawMyCloud can find the pack again.
        val packType = PackTypes.fromValue(bookPack.getPackType())
        val packId = bookPack.getPackId()
        val bookName = bookPack.getBookName()
        openedPack.set(OpenedPack(packType, packId, bookName))
    }

    private fun showMoveToCloudDialog(onConfirm: () -> Unit) {
        val title: String
        val message: String
        val okText: String
        val cancelText: String
        // Language 0 gets its own texts; every other language gets the English ones.
        if (LanguageSettings.getLanguage() == 0) {
            cancelText = "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01"
            title = "\u0e22\u0e49\u0e32\u0e22\u0e44\u0e1b\u0e17\u0e35\u0e48\u0e04\u0e25\u0e32\u0e27\u0e14\u0e4c"
            okText = "\u0e22\u0e49\u0e32\u0e22\u0e44\u0e1b\u0e17\u0e35\u0e48\u0e04\u0e25\u0e32\u0e27\u0e14\u0e4c"
            message = "\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e17\u0e35\u0e48\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e08\u0e30\u0e42\u0e14\u0e19\u0e25\u0e1a\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07 \u0e42\u0e14\u0e22\u0e40\u0e25\u0e48\u0e21\u0e17\u0e35\u0e48\u0e44\u0e21\u0e48\u0e43\u0e0a\u0e48\u0e15\u0e31\u0e27\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e08\u0e30\u0e16\u0e39\u0e01\u0e40\u0e01\u0e47\u0e1a\u0e44\u0e27\u0e49\u0e1a\u0e19\u0e04\u0e25\u0e32\u0e27\u0e14\u0e4c \u0e04\u0e38\u0e13\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e19\u0e33\u0e01\u0e25\u0e31\u0e1a\u0e21\u0e32\u0e2d\u0e48\u0e32\u0e19\u0e44\u0e14\u0e49\u0e40\u0e2a\u0e21\u0e2d\u0e08\u0e32\u0e01\u0e40\u0e21\u0e19\u0e39 \u0e21\u0e32\u0e22\u0e04\u0e25\u0e32\u0e27\u0e14\u0e4c"
        } else {
            cancelText = "Cancel"
            message = "Move to Cloud will delete selected book(s) in this device. You can restore purchased via My Cloud anytime."
            title = "Move to Cloud"
            okText = "Move to Cloud"
        }
        view?.showConfirmDialog(title, message, cancelText, okText, onConfirm)
    }

    private fun applyFileType(book: Book2, fileType: FileType) {
        val alterFileType = book.getAlterFileType()
        val alterType = if (alterFileType != null) FileType.fromValue(alterFileType) else null
        // Choosing the type equal to the alter type selects ALTER; any other type, or no alter
        // type, selects MAIN.
        updateAlterState(book, (alterType == fileType).ifTrue(FileVariant.ALTER).orElse(FileVariant.MAIN))
    }

    private fun downloadBooksAndRefresh(books: List<Book2>) {
        downloadBooks(books)
        // Redraws with default flags right after queueing.
        draw()
    }

    /**
     * The default source is read from the chosen collection at call time; a null source moves
     * nothing.
     */
    private fun moveBooks(books: List<Book2>, source: BookLocation? = getCurrentCollection(), target: BookLocation) {
        if (source != null) {
            // Errors are shown as an alert; success redraws with default flags.
            myBookManager.moveBooks(books, source, target, { error ->
                view?.showAlertMessage(error)
            }, {
                draw()
            })
        }
    }

    private fun updateAlterState(book: Book2, fileVariant: FileVariant) {
        // Nothing changes when the variant is already the requested one. Example: MAIN to ALTER
        // deletes the downloaded book, then stores ALTER; NONE to MAIN only stores MAIN.
        val currentVariant = FileVariant.fromValue(book.isUsingAlter())
        if (currentVariant != fileVariant) {
            if (currentVariant != FileVariant.NONE) {
                myBookManager.deleteBook(book)
            }
            myBookManager.setUsingAlterType(book.getBookId(), fileVariant)
        }
    }

    private fun downloadBooks(books: List<Book2>, isMp3UsingTtsEnabled: Boolean = false) {
        if (!NetworkUtils.isConnected()) {
            if ("NIP" == AppConfig.appCode) {
                view?.showAlertMessage("Internet connection appears to be offline \n\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e34\u0e19\u0e40\u0e17\u0e2d\u0e23\u0e4c\u0e40\u0e19\u0e47\u0e15\u0e44\u0e14\u0e49")
            } else {
                view?.showAlertMessage("No internet connection. Cannot download this book")
            }
            setDownloadsRunning()
        }
        // Books that already have a downloader are skipped; the rest are queued together.
        val notDownloading = books.filter { mebDownloadManager.getDownloader(it.getBookId()) == null }
        mebDownloadManager.queueBooks(notDownloading, isMp3UsingTtsEnabled)
    }

    private fun setViewMode(shelfViewMode: ShelfViewMode) {
        val viewMode = view?.getBookViewModel()?.getViewMode() ?: return

        // Compared by identity; the setting is saved and the observable set only on a change.
        if (viewMode.get() !== shelfViewMode) {
            settingManager.setShelfViewMode(shelfViewMode.getData())
            viewMode.set(shelfViewMode)
        }
    }

    override fun onDestroy() {
    }

    /**
     * perform and removeSelection carry draw's flags of the same names.
     * Each one stays true once any merged request set it.
     */
    class PendingDraw(val perform: Boolean, val removeSelection: Boolean)

    companion object {
        /** Placeholder item shown first inside a book pack to go back to the shelf */
        private val backButtonBook: Book2 = Book2(-6).apply {
            setBookName("backButton")
            setAuthor("backButton")
            setPublisherName("backButton")
            setBuyDate("backButton")
            setPriceBaht(0.0)
            setPriceCover(0.0)
            setRating(0.0)
        }

        /**
         * listOfNotNull drops the null entries, so audio book appears only with the feature on and
         * MEMBER only with a subscription and an app code other than "NIP"; the list is built once
         * when the companion loads.
         */
        private val filterTypes: List<ShelfFilterType> = listOfNotNull(
            ShelfFilterType.ALL,
            ShelfFilterType.BOOK,
            ShelfFilterType.MAGAZINE,
            if (FeatureConfig.current.isAudioBookEnabled()) ShelfFilterType.AUDIO_BOOK else null,
            ShelfFilterType.SAMPLE,
            ShelfFilterType.NON_SAMPLE,
            ShelfFilterType.UNREAD,
            ShelfFilterType.UNFINISHED_READ,
            if (Constants.IS_SUBSCRIPTION && "NIP" != AppConfig.appCode) ShelfFilterType.MEMBER else null
        )
    }
}
