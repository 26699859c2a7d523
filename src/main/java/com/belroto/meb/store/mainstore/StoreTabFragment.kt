/*
 * Shows one store list, in one of two modes fixed in onCreate: the main tab's rows, or, when the
 * arguments carry a condition, a single row of one cache's books. Acting as the StoreView of a
 * NewStoreTabPresenterImpl, it receives data through the show and open calls and passes it to a
 * StoreTabViewModel, copying the view model's rows into the adapter when rows are added or
 * replaced. Presenter, view model and adapter are built in onCreate, before any view exists, and
 * outlive the view, so a tab coming back from the back stack keeps its rows. Buying dialogs go
 * through one field, so opening one closes the one before.
 */
package com.belroto.meb.store.mainstore

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.SubCategoryGroupId
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData
import com.belroto.meb.store.bookdetail.BookDetailInitialData
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import com.belroto.meb.store.mainstore.presenter.NewStoreTabPresenterImpl
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.SkipLastItemDeviderItemDecoration
import com.belroto.meb.view.recyclerviewfragment.viewmodel.BaseRecyclerViewFragmentViewModel
import java.io.File
import unnamed.AppLog
import unnamed.BannerViewModel
import unnamed.Book
import unnamed.BookActionModel
import unnamed.BookDownloader
import unnamed.BookCellModel
import unnamed.CacheCondition
import unnamed.CacheIdType
import unnamed.CacheType
import unnamed.CategoryAdapterItem
import unnamed.CategoryGroupId
import unnamed.ContentType
import unnamed.FileType
import unnamed.ItemViewModel
import unnamed.MiniBannerModel
import unnamed.PageCacheModel
import unnamed.PriceButtonViewModel
import unnamed.PromotionBook
import unnamed.ReviewComment
import unnamed.SectionType
import unnamed.SessionManager
import unnamed.ShortcutAdapterItem
import unnamed.ShortcutCategory
import unnamed.StoreItemInitialDataModel
import unnamed.StoreItemType
import unnamed.StoreTabType
import unnamed.StoreTabViewModel
import unnamed.StoreView
import unnamed.SuggestCategoryViewModel
import unnamed.getMyBookManager

/**
 * A store tab: the rows of [MAIN_TAB] loaded by a [NewStoreTabPresenterImpl] into a
 * [StoreTabViewModel] and shown in one list; or, opened with [newSection], one list of books of a
 * cache (a section, a category). Taps open the book detail screen, other sections, or web pages;
 * buying a book shows its dialogs one at a time.
 */
class StoreTabFragment : Fragment(), StoreView {

    /**
     * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException; other
     * classes may read it but not replace it.
     */
    lateinit var presenter: NewStoreTabPresenterImpl
        private set
    /**
     * Built in onCreate from the same row list as the presenter, so both describe the same rows in
     * the same order.
     */
    lateinit var viewModel: StoreTabViewModel
        private set
    /**
     * Holds the list's loading flag and status text; the retry tap hands it to the presenter.
     */
    private val state = BaseRecyclerViewFragmentViewModel()
    private lateinit var adapter: BindableRecyclerViewAdapter
    /**
     * Non-null only when the arguments hold a condition, as newSection sets; every mode check in
     * this class tests it.
     */
    private var section: StoreItemInitialDataModel? = null
    /**
     * The one buying or shortcut dialog on screen, if any; showBuyDialog and dismissBuyDialog keep
     * it current.
     */
    private var buyDialog: Dialog? = null
    /**
     * The activity title from before a section replaced it, put back in onDestroyView.
     */
    private var titleBefore: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // valueOf throws IllegalArgumentException for a name outside the enum, and a condition
        // without a cache id throws at the !!; newSection always writes all four keys. A missing
        // value becomes an empty CacheValue.
        section = args?.getString(ARG_CONDITION)?.let {
            StoreItemInitialDataModel(
                StoreItemType.BOOK, CacheType.New, CacheCondition.valueOf(it),
                CacheValue(args.getString(ARG_VALUE).orEmpty()), CacheIdType.valueOf(args.getString(ARG_CACHE_ID)!!)
            )
        }
        // A section shows just its own row; the main tab shows every MAIN_TAB row.
        val items = section?.let { listOf(it) } ?: MAIN_TAB
        // Loading on its own (autoLoad) is asked for only on the main tab; a missing title becomes
        // an empty page name.
        presenter = NewStoreTabPresenterImpl(
            this, pageName = args?.getString(ARG_TITLE).orEmpty(), autoLoad = section == null, storeItemInitialDataModels = items
        )
        viewModel = StoreTabViewModel(presenter, StoreTabType.ALL, items)
        // Created once per fragment instance, so its items survive the view being destroyed and
        // rebuilt, which the check in onViewCreated relies on.
        adapter = BindableRecyclerViewAdapter(presenter = presenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The status text doubles as the retry button for a failed load.
        view.findViewById<TextView>(R.id.storeStatus).setOnClickListener { presenter.onTapToRetryClicked(state) }
        view.findViewById<RecyclerView>(R.id.storeList).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.addItemDecoration(SkipLastItemDeviderItemDecoration(view.context, RecyclerView.VERTICAL))
            it.adapter = adapter
        }
        view.findViewById<View>(R.id.storeCart).apply {
            visibility = View.VISIBLE
            setOnClickListener { presenter.onClickShowCart() }
        }
        // The title is saved before it changes, so onDestroyView can restore it.
        if (section != null) {
            titleBefore = requireActivity().title
            requireActivity().title = arguments?.getString(ARG_TITLE)
        }
        // An adapter that still holds rows means the view is being rebuilt, for example after Back
        // from a screen opened with open, and nothing is reloaded. On a first show the view model
        // is reset and its rows put in the adapter before any request, so answers land in rows
        // already shown. The main tab refreshes everything (false: no extra loading display is
        // asked for), while a section asks for its New cache.
        if (adapter.itemCount == 0) {
            viewModel.reload()
            showRows()
            state.isLoading.set(true)
            if (section == null) presenter.onRefreshRequested(false) else presenter.handleItemClick(CacheType.New)
        }
    }

    /** A list's title leaves with it. */
    override fun onDestroyView() {
        // Only a section changed the title. The activity can already be gone here, so nothing is
        // restored then.
        if (section != null) activity?.title = titleBefore
        super.onDestroyView()
    }

    /**
     * Requests stop only when the fragment itself goes, not its view, so a tab left on the back
     * stack keeps loading.
     */
    override fun onDestroy() {
        presenter.stopMainCountTimer()
        presenter.stopAllRequests()
        super.onDestroy()
    }

    /**
     * Needed after changes that alter which rows exist; most show calls update the view model
     * alone.
     */
    private fun showRows() = adapter.setItems(viewModel.itemList)

    /**
     * With null the status is hidden and the saved text cleared; a resource id is resolved to its
     * string. The state keeps the text even when there is no view.
     */
    private fun showStatus(message: Int?) {
        state.message = message?.let(::getString)
        view?.findViewById<TextView>(R.id.storeStatus)?.apply {
            text = state.message
            visibility = if (message == null) View.GONE else View.VISIBLE
        }
    }

    private fun open(fragment: Fragment) {
        // The new screen replaces this one in the container holding this fragment's view, found as
        // the id of the view's parent. Nothing opens when there is no view. The back stack entry
        // brings this tab back on Back.
        val container = (view?.parent as? View)?.id ?: return
        parentFragmentManager.beginTransaction().replace(container, fragment).addToBackStack(null).commit()
    }

    /**
     * Puts the override's argument order into the order newSection takes.
     */
    private fun openSection(title: String, cacheId: CacheIdType, value: CacheValue, condition: CacheCondition) =
        open(newSection(title, cacheId, value, condition))

    /**
     * startActivity throws ActivityNotFoundException, a RuntimeException, when no app handles the
     * url; this is logged rather than allowed to crash the tab.
     */
    private fun openUrl(url: String) = try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: RuntimeException) {
        AppLog.warn("No app opens $url: $e")
    }

    override fun showBanners(banners: List<BannerViewModel>) = viewModel.setBannerItems(banners)

    override fun showMiniBanners(miniBanners: List<MiniBannerModel>) = viewModel.updateMiniBanners(miniBanners)

    /**
     * A failed banner load leaves the banner row empty and shows no message.
     */
    override fun showBannerError() = viewModel.setBannerItems(emptyList())

    override fun retryBanner() = viewModel.refreshBanner()

    override fun showComments(comments: List<ReviewComment>, hasMore: Boolean, isFirstPage: Boolean) =
        viewModel.updatePickComments(comments, hasMore, isFirstPage)

    /**
     * The retry flag is set first, so the comment row redraws showing it.
     */
    override fun showCommentError() {
        viewModel.showTapToRetry()
        viewModel.refreshPickComments()
    }

    override fun hideCommentError() = viewModel.refreshPickComments()

    /**
     * Any row's books end the list-wide loading, even while other rows are still loading.
     */
    override fun showBooks(cacheType: CacheType, books: List<Book>, hasMore: Boolean, isClear: Boolean, cache: Boolean, id: Int) {
        viewModel.updateCacheBookItems(cacheType, books, hasMore, isClear, cache, id)
        hideLoading()
    }

    override fun showPromotion(books: List<PromotionBook>, hasMore: Boolean, isClear: Boolean) =
        viewModel.updatePromotionBooks(books, hasMore, isClear)

    override fun showPromotionBooks(cacheType: CacheType, promotions: HashMap<Int, UserCheckPromotionAPIData.PromotionListByBookId>) =
        viewModel.updatePromotionInfo(cacheType, promotions)

    /**
     * The row's own load-more spinner stops, then the row redraws. A Shortcut cache passes its id
     * (Shortcut with id 12 gives 12); every other cache passes -1.
     */
    override fun showBookSectionError(cacheType: CacheType) {
        viewModel.getBookViewModel(cacheType)?.loadMoreItem?.isLoading?.set(false)
        viewModel.refreshCacheBook(cacheType, (cacheType as? CacheType.Shortcut)?.id ?: -1)
        hideLoading()
    }

    /**
     * Missing tiles are dropped and the order top paid, hall of fame, recommend is kept; with only
     * hallOfFame set the row gets one tile.
     */
    override fun showTopPaidSection(topPaid: SuggestCategoryViewModel?, hallOfFame: SuggestCategoryViewModel?, recommend: SuggestCategoryViewModel?) =
        viewModel.setRecommendItems(listOfNotNull(topPaid, hallOfFame, recommend))

    /**
     * Shortcut rows are added or replaced here, so the adapter must take the view model's rows
     * again.
     */
    override fun showShortcuts(shortcuts: List<ShortcutCache>) {
        viewModel.updateShortcutCaches(shortcuts)
        showRows()
    }

    override fun showEmptyShortcuts() = viewModel.updateCategories(emptyList())

    override fun showCategoryShortcutList(categories: List<ShortcutCategory>) = viewModel.updateCategories(categories)

    /**
     * Scrolls to the first category row; with none, indexOfFirst gives -1 and nothing moves.
     */
    override fun showCategoryShortcut() {
        val row = viewModel.itemList.indexOfFirst { it is CategoryAdapterItem }
        if (row >= 0) view?.findViewById<RecyclerView>(R.id.storeList)?.scrollToPosition(row)
    }

    /** A new page of the store: its rows start empty. */
    override fun setHasMore(hasMore: Boolean) {
        // Only false resets the rows; true changes nothing.
        if (!hasMore) viewModel.resetData(false)
    }

    /**
     * Keeps the current rows and only clears the status and shows loading; retryAll below also
     * resets the rows.
     */
    override fun showRefresh() {
        showStatus(null)
        state.isLoading.set(true)
    }

    override fun retryAll() {
        showStatus(null)
        viewModel.resetData()
        state.isLoading.set(true)
    }

    override fun hideLoading() = state.isLoading.set(false)

    /**
     * These three replace any status shown with their own message; showRefresh and retryAll hide
     * it again.
     */
    override fun showNoInternet() = showStatus(R.string.store_no_internet)

    override fun showEmptyPage() = showStatus(R.string.store_empty_page)

    override fun showLoadError() = showStatus(R.string.store_load_error)

    /**
     * A grouped book with a non-zero series id hides the whole series, otherwise the single book,
     * so exactly one of the two ids is set. For example groupBook with seriesId 40 gives (null,
     * 40), while groupBook with seriesId 0 gives (bookId, null). The row is updated only once the
     * presenter reports success; a failure shows a toast while the fragment is still attached.
     */
    override fun ignoreBook(book: BookActionModel, position: Int, cell: BookCellModel) {
        val seriesId = cell.book.seriesId.takeIf { cell.book.groupBook && it != 0 }
        val bookId = cell.book.bookId.takeIf { seriesId == null }
        presenter.addIgnoreBook(bookId, seriesId, onSuccess = { viewModel.removeBookFromYouMayAlsoLike(bookId, seriesId) }, onFail = {
            context?.let { Toast.makeText(it, R.string.store_ignore_failed, Toast.LENGTH_SHORT).show() }
        })
    }

    /**
     * requireContext throws if the fragment is detached; the thumbnail path is picked for this
     * screen's resolution.
     */
    override fun openBookCell(book: BookCellModel, pageCache: PageCacheModel, hasMore: Boolean) = openBookDetail(
        BookDetailInitialData(
            book.book.bookId, book.book.bookName, book.book.author,
            book.book.getFullThumbnailPathBaseOnScreenResolution(requireContext()), hasMore
        )
    )

    /**
     * The detail screen is given this tab as its target fragment, with request code 0.
     */
    @Suppress("DEPRECATION")
    override fun openBookDetail(data: BookDetailInitialData) = open(BookDetailMainFragment.newInstance(data).also { it.setTargetFragment(this, 0) })

    /** The reviews open the book at once, with no detail shown over the tab to close. */
    override fun dismissDetail() = Unit

    /**
     * Only the id and hasMore are known; the detail screen's other fields keep their defaults.
     */
    override fun openBook(bookId: Int, hasMore: Boolean) = openBookDetail(BookDetailInitialData(bookId, hasMore = hasMore))

    /**
     * Items without a book id open nothing.
     */
    override fun openItem(item: ItemViewModel) {
        item.bookId?.let { openBookDetail(BookDetailInitialData(it, item.bookName, item.authorName, item.thumbnailUrl)) }
    }

    /**
     * A NEW_ENTRY section always opens with condition NEW, whatever condition it came with; other
     * sections keep theirs.
     */
    override fun openSection(
        value: CacheValue, cacheId: CacheIdType, title: String, condition: CacheCondition,
        hasMore: Boolean, sectionType: SectionType, contentType: ContentType
    ) = openSection(title, cacheId, value, if (sectionType == SectionType.NEW_ENTRY) CacheCondition.NEW else condition)

    override fun openCategory(value: CacheValue, cacheId: CacheIdType, title: String) =
        openSection(title, cacheId, value, CacheCondition.NEW)

    /**
     * The list is chosen by categoryId under CATEGORY_ID; the given value and cacheId do not take
     * part.
     */
    override fun openCategoryGroupId(value: CacheValue, cacheId: CacheIdType, title: String, categoryId: String) =
        openSection(title, CacheIdType.CATEGORY_ID, CacheValue(categoryId), CacheCondition.NEW)

    /**
     * The section's value is the group's numeric id written as a string.
     */
    override fun openCategoryGroup(categoryGroupId: CategoryGroupId) = openSection(
        getString(R.string.menu_hit_see_all_category), CacheIdType.CATEGORY_GROUP_ID,
        CacheValue(categoryGroupId.id.toString()), CacheCondition.NEW
    )

    override fun openBookList(title: String, listId: Int) = openSection(title, CacheIdType.LIST_ID, CacheValue(listId.toString()), CacheCondition.NEW)

    override fun openSeries(seriesId: Int, title: String) = openSection(title, CacheIdType.SERIES_ID, CacheValue(seriesId.toString()), CacheCondition.NEW)

    /**
     * The author's name is both the title and the value looked up.
     */
    override fun openAuthor(author: String) = openSection(author, CacheIdType.AUTHOR, CacheValue(author), CacheCondition.NEW)

    /**
     * Both web calls hand the url to whatever app the system picks.
     */
    override fun openWebsite(url: String) = openUrl(url)

    override fun openWebView(url: String, isExternal: Boolean, bannerName: String) = openUrl(url)

    /**
     * No screen opens here; the request is only logged.
     */
    override fun openPersonalize(categoryGroupId: CategoryGroupId, subCategoryGroupIds: ArrayList<SubCategoryGroupId>) =
        AppLog.warn("No personalize screen for group ${categoryGroupId.id}")

    /** The tab's category shortcuts to keep or drop; those kept are saved, and once that is answered the tab shows its shortcuts again. */
    override fun openEditShortcut(categoryGroupId: CategoryGroupId) {
        // Gathers the ShortcutCategory items of every shortcut row's inner list, in row order; the
        // dialog's names and the kept flags use these same indices.
        val shortcuts = viewModel.itemList.filterIsInstance<ShortcutAdapterItem>().flatMap { it.adapter.items }.filterIsInstance<ShortcutCategory>()
        // All start checked, and the dialog writes each tap into this array.
        val kept = BooleanArray(shortcuts.size) { true }
        // The kept shortcuts are saved in their original order; for three shortcuts with the
        // second unchecked, the first and third are saved. presenter::loadShortcuts runs once the
        // save is answered.
        showBuyDialog(
            AlertDialog.Builder(requireContext()).setTitle(R.string.store_my_categories)
                .setMultiChoiceItems(shortcuts.map { it.name }.toTypedArray(), kept) { _, which, checked -> kept[which] = checked }
                .setPositiveButton(R.string.shortcut_save) { _, _ ->
                    SessionManager.personalizeManager().saveShortcuts(shortcuts.filterIndexed { i, _ -> kept[i] }.map { CategoryShortcut(it.id, it.name) }, presenter::loadShortcuts)
                }
                .setNegativeButton(R.string.dialog_close, null).create()
        )
    }

    /**
     * At most one dialog is open: the previous one is closed before the new one shows.
     */
    private fun showBuyDialog(dialog: Dialog) {
        buyDialog?.dismiss()
        buyDialog = dialog.also { it.show() }
    }

    /**
     * Yes passes the confirmation to the presenter; Close has no listener, so the dialog just
     * closes.
     */
    override fun showAgeConfirm(book: Book) = showBuyDialog(
        AlertDialog.Builder(requireContext()).setMessage(getString(R.string.buy_age_confirm, book.bookName))
            .setPositiveButton(R.string.buy_age_confirm_yes) { _, _ -> presenter.onClickConfirmAge() }
            .setNegativeButton(R.string.dialog_close, null).create()
    )

    override fun showFlexiblePrice(choice: PriceButtonViewModel) {
        val view = View.inflate(requireContext(), R.layout.selectflexiblepricedialoglayout, null)
        val text = view.findViewById<EditText>(R.id.priceEditText)
        // Each layout id is paired with its price multiplier, the custom button with
        // PriceButtonViewModel.CUSTOM, and mapKeys then swaps each id for its button.
        val buttons = mapOf(R.id.priceOriginal to 1, R.id.price3X to 3, R.id.price5X to 5, R.id.priceCustom to PriceButtonViewModel.CUSTOM)
            .mapKeys { view.findViewById<ToggleButton>(it.key) }
        buttons.forEach { (button, times) ->
            if (times != PriceButtonViewModel.CUSTOM) {
                // All three texts carry the same label, so checking a button leaves its price
                // shown; with priceBaht 50 the labels are for 50, 150 and 250.
                getString(R.string.store_book_price, times * choice.book.priceBaht).let { button.text = it; button.textOn = it; button.textOff = it }
            }
            button.setOnClickListener {
                // Works like a radio group: only the tapped button stays checked.
                buttons.keys.forEach { it.isChecked = it === button }
                // The custom price field shows only while the custom button is chosen.
                view.findViewById<View>(R.id.customPriceLayout).visibility = if (times == PriceButtonViewModel.CUSTOM) View.VISIBLE else View.GONE
                // Each multiplier has its own presenter call, and each is given the price field.
                when (times) {
                    1 -> presenter.onClickButtonPrice(choice, text)
                    3 -> presenter.onClickButtonPriceX3(choice, text)
                    5 -> presenter.onClickButtonPriceX5(choice, text)
                    else -> presenter.onClickButtonPriceCustom(choice, text)
                }
            }
        }
        // Confirming passes the book on; the dialog stays open until something calls
        // dismissBuyDialog.
        view.findViewById<View>(R.id.submitButton).setOnClickListener { presenter.onClickConfirmFlexiblePrice(choice.book) }
        view.findViewById<View>(R.id.closeButton).setOnClickListener { dismissBuyDialog() }
        // A plain Dialog around the inflated view, so the layout's own buttons act as its
        // controls.
        showBuyDialog(Dialog(requireContext()).apply { setContentView(view) })
    }

    /**
     * Checkout, continue shopping and show cart each go to the presenter; AlertDialog closes
     * itself after any of them.
     */
    override fun showAddedToCart(book: Book) = showBuyDialog(
        AlertDialog.Builder(requireContext()).setMessage(getString(R.string.buy_added_to_cart, book.bookName))
            .setPositiveButton(R.string.buy_checkout) { _, _ -> presenter.onClickGotoCheckoutPage() }
            .setNegativeButton(R.string.buy_continue_shopping) { _, _ -> presenter.onClickContinueShopping() }
            .setNeutralButton(R.string.buy_show_cart) { _, _ -> presenter.onClickShowCart() }.create()
    )

    /**
     * Returns the builder without buttons, so the cart and checkout dialogs can add their own; the
     * title shows the total and the list shows book names.
     */
    private fun cartDialog(books: List<Book>, total: Double) = AlertDialog.Builder(requireContext())
        .setTitle(getString(R.string.buy_cart_total, total)).setItems(books.map { it.bookName }.toTypedArray(), null)

    override fun openCart(books: List<Book>, total: Double) = showBuyDialog(
        cartDialog(books, total).setPositiveButton(R.string.buy_checkout) { _, _ -> presenter.onClickGotoCheckoutPage() }.create()
    )

    /**
     * Pay goes through the bundle purchase; coins pay for the same books, passed as a bundle
     * (true).
     */
    override fun showCheckout(books: List<Book>, total: Double) = showBuyDialog(
        cartDialog(books, total).setPositiveButton(R.string.buy_pay) { _, _ -> presenter.onClickBuyOrSubScribeBundle() }
            .setNeutralButton(R.string.buy_pay_with_coins) { _, _ -> presenter.onClickPayWithMebCoin(books, true) }.create()
    )

    /**
     * Clearing the field means a later showBuyDialog has nothing old to close.
     */
    override fun dismissBuyDialog() {
        buyDialog?.dismiss()
        buyDialog = null
    }

    /** Books just bought read Open: the tab's cells, and a detail screen open over the tab. */
    override fun refreshBookStates() {
        // Only detail screens in the activity's own fragment manager are found; ones held by
        // another manager are not updated.
        viewModel.refreshHorizontalItems()
        activity?.supportFragmentManager?.fragments?.filterIsInstance<BookDetailMainFragment>()?.forEach { it.showOwned() }
    }

    /**
     * A message arriving after the fragment has detached is dropped.
     */
    override fun showBuyMessage(message: Int) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    /** The reader is not part of this app: the user's own copy of the book goes to the system, as My Shelf hands it. */
    override fun openReader(book: Book, isSample: Boolean) {
        // Prefers the user's own copy of the book and falls back to the book passed in.
        val own = getMyBookManager().getBook(book.bookId) ?: book
        // Uses the book's file type, or PDF's value when it has none.
        val file = File(BookDownloader.filePath(own, own.usingFileType ?: FileType.PDF.value!!))
        try {
            // The file goes out under a generic binary MIME type; if no app takes it, this is
            // logged instead of crashing.
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream"))
        } catch (e: RuntimeException) {
            AppLog.warn("No app opens book ${book.bookId}: $e")
        }
    }

    companion object {
        /**
         * Keys of the arguments newSection writes and onCreate reads back.
         */
        private const val ARG_TITLE = "title"
        private const val ARG_CACHE_ID = "cacheId"
        private const val ARG_VALUE = "value"
        private const val ARG_CONDITION = "condition"

        /** The store's main tab: its rows, in the order shown. */
        val MAIN_TAB = listOf(
            StoreItemInitialDataModel(StoreItemType.BANNER),
            StoreItemInitialDataModel(StoreItemType.MINI_BANNER),
            StoreItemInitialDataModel(
                StoreItemType.BOOK, CacheType.New, CacheCondition.NEW, titleResId = R.string.store_new_title,
                sectionInfo = StoreItemInitialDataModel.SectionInfo(R.string.store_new_title, SectionType.NEW_ENTRY)
            ),
            StoreItemInitialDataModel(
                StoreItemType.PROMOTION_BOOK, CacheType.Promotion, CacheCondition.PROMOTION, titleResId = R.string.store_promotion_title,
                sectionInfo = StoreItemInitialDataModel.SectionInfo(R.string.store_promotion_title, SectionType.UNKNOW)
            ),
            StoreItemInitialDataModel(StoreItemType.RECOMMENT_BOOK, condition = CacheCondition.PAID),
            StoreItemInitialDataModel(StoreItemType.RECOMMENT_BOOK, condition = CacheCondition.HALLOFFAME),
            StoreItemInitialDataModel(StoreItemType.RECOMMENT_BOOK, condition = CacheCondition.RECOMMEND),
            StoreItemInitialDataModel(
                StoreItemType.SERIES_BOOK, CacheType.Series, CacheCondition.SERIES, titleResId = R.string.store_series_title
            ),
            StoreItemInitialDataModel(
                StoreItemType.BOOK, CacheType.YouMayAlsoLike, CacheCondition.YOU_MAY_ALSO_LIKE,
                titleResId = R.string.store_you_may_also_like_title,
                sectionInfo = StoreItemInitialDataModel.SectionInfo(R.string.store_you_may_also_like_title, SectionType.RECOMMEND)
            ),
            StoreItemInitialDataModel(StoreItemType.PICK_COMMENT, titleResId = R.string.store_pick_comment_title),
            StoreItemInitialDataModel(StoreItemType.MENU_HIT),
            StoreItemInitialDataModel(StoreItemType.SHORT_CUT),
            StoreItemInitialDataModel(StoreItemType.PERSONALIZE)
        )

        /** A list of the books of one cache: [condition] books of [value] as [cacheId] names it. */
        fun newSection(title: String, cacheId: CacheIdType, value: CacheValue, condition: CacheCondition) = StoreTabFragment().apply {
            // Enums are stored by name and read back in onCreate with valueOf; the cache value is
            // stored as its raw string.
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_CACHE_ID, cacheId.name)
                putString(ARG_VALUE, value.value)
                putString(ARG_CONDITION, condition.name)
            }
        }
    }
}
