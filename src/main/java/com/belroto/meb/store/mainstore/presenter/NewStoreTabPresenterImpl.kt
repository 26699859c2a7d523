/*
 * Presenter for a store tab: it turns responses from the store and personalize managers into calls
 * on a StoreView, and turns taps into new loads or navigation. At construction,
 * storeItemInitialDataModels yields two lists: version entries for book-type rows, which feed
 * pageCacheModelHolder, and one paging state per row in cacheDataList. Shortcuts get their own
 * paging states in shortcutCacheStates. A multi-cache response passes each CacheBookList through
 * storeCacheBook, which builds the three suggest sections or hands the list to storeCacheBooks,
 * and a list whose version matches the recorded one is skipped. Books with open order quota
 * collect in pendingPromotionBooks and go to one promotion check per pass; purchase callbacks
 * forward to a BuyBookPresenter.
 */
package com.belroto.meb.store.mainstore.presenter

import android.widget.EditText

import com.belroto.meb.R
import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.model.mapToBook
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CacheBookList
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.SubCategoryGroupId
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData
import com.belroto.meb.dataaccess.webservice.store.model.banner.AppPageEnum
import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerInitialData
import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerValueEnum
import com.belroto.meb.dataaccess.webservice.store.model.cache.ConditionCacheWithVersionModel
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetSeriesPage2
import com.belroto.meb.store.bookdetail.BookDetailInitialData
import com.belroto.meb.store.buybook.BuyBookPresenter
import com.belroto.meb.store.buybook.IBuyBookPresenter
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.adapteritem.StoreShortcutListRecyclerView
import com.belroto.meb.view.recyclerviewfragment.viewmodel.BaseRecyclerViewFragmentViewModel
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AppGlobals
import unnamed.BannerAction
import unnamed.BannerPageItem
import unnamed.BannerViewModel
import unnamed.Book
import unnamed.BookActionModel
import unnamed.BookAdapterItem
import unnamed.BookCellModel
import unnamed.BookItemViewModel
import unnamed.ButtonItemViewModel
import unnamed.CacheCondition
import unnamed.CacheIdType
import unnamed.CacheItemsEmptyFail
import unnamed.CacheItemsFail
import unnamed.CacheItemsInternetFail
import unnamed.CacheType
import unnamed.CategoryCellModel
import unnamed.CategoryGroupId
import unnamed.CategoryShortcutTitleItem
import unnamed.CategoryShortcutType
import unnamed.CommentCallback
import unnamed.CommentItem
import unnamed.CommentModel
import unnamed.ContentType
import unnamed.DateTimeUtils
import unnamed.GetCachePickComment
import unnamed.GetMultipleCacheEmptyData
import unnamed.GetMultipleCacheErrorResponse
import unnamed.GetMultipleCacheFail
import unnamed.GetMultipleCacheInternetFail
import unnamed.GetMultipleCacheInvalidData
import unnamed.GetMultipleCacheServerFail
import unnamed.GetMultipleCacheTimeout
import unnamed.GroupBookCellModel
import unnamed.IoScope
import unnamed.ItemViewModel
import unnamed.MiniBannerModel
import unnamed.ObservableValue
import unnamed.PageCacheModel
import unnamed.PageCacheModelHolder
import unnamed.PagingRequest
import unnamed.PriceButtonViewModel
import unnamed.PromotionBookModel
import unnamed.SectionType
import unnamed.SessionManager
import unnamed.StoreItemInitialDataModel
import unnamed.StoreItemType
import unnamed.StoreView
import unnamed.StringResources
import unnamed.Subscription
import unnamed.SuggestCategoryViewModel
import unnamed.UiScope
import unnamed.launchTask
import unnamed.toBannerViewModels
import unnamed.toCategoryShortcutViewModels
import unnamed.toItemViewModel
import unnamed.toMiniBannerViewModels
import unnamed.toPromotionViewModels

/**
 * autoLoad is handed to both loadShortcuts and loadMultipleCache; pageCache is the cache id for
 * rows without their own and for menu sections; multiplePageCache is the cache id of the
 * whole-page holder.
 */
class NewStoreTabPresenterImpl(
    val storeView: StoreView,
    val contentType: ContentType = ContentType.BOOK,
    private val pageName: String = "",
    val categoryGroupId: CategoryGroupId = CategoryGroupId.fromId(),
    private val pageCache: CacheIdType = CacheIdType.ALL,
    private val multiplePageCache: CacheIdType = CacheIdType.ALL,
    private val bannerInitialData: BannerInitialData = BannerInitialData(
        AppPageEnum.CATEGORY_GROUP, BannerValueEnum.ALL
    ),
    private val autoLoad: Boolean = true,
    private val storeItemInitialDataModels: List<StoreItemInitialDataModel> = emptyList()
) : INewStoreTabPresenter, IBuyBookPresenter {

    /**
     * Shares storeView with this presenter, so purchase dialogs and results appear on the same
     * screen; every IBuyBookPresenter call below forwards to it unchanged.
     */
    private val buyBookPresenter = BuyBookPresenter(storeView)

    /**
     * Passed as the hasMore flag to every section, book, detail and promotion list the presenter
     * opens. It starts false and only this class can assign it.
     */
    var hasMore = false
        private set

    /**
     * Current countdown time in milliseconds. The same ObservableValue is handed to promotion view
     * models, so they see each tick; null means the countdown is not running.
     */
    private var countTimer: ObservableValue<Long>? = null
    /**
     * The one ticking coroutine; cancelled by stopMainCountTimer and resetState.
     */
    private var mainCountJob: Job? = null
    private var countStartDate: Date? = null
    /**
     * Built by storeCacheBook and shown together after each multi-cache pass; each stays null
     * until its condition arrives, and becomes null again if that list arrives empty.
     */
    private var topPaidSection: SuggestCategoryViewModel? = null
    private var hallOfFameSection: SuggestCategoryViewModel? = null
    private var recommendSection: SuggestCategoryViewModel? = null
    /**
     * Page id of the last multi-cache response; a different non-null id makes handleMultipleCache
     * reset all state.
     */
    private var lastPageId: Int? = null

    /**
     * One version entry per book-type row, built in init and shared with pageCacheModelHolder,
     * which sends them with every multi-cache request.
     */
    private var conditionCaches: List<ConditionCacheWithVersionModel> = emptyList()
    /**
     * One paging state per initial data model, in the same order; lookups by condition or by
     * cacheType take the first match.
     */
    private var cacheDataList: List<PageCacheModel> = emptyList()

    init {
        // Only BOOK, RECOMMENT_BOOK, SERIES_BOOK and PROMOTION_BOOK rows get a version entry; any
        // other item type maps to null and mapNotNull drops it.
        conditionCaches = storeItemInitialDataModels.mapNotNull {
            if (it.itemType == StoreItemType.BOOK ||
                it.itemType == StoreItemType.RECOMMENT_BOOK ||
                it.itemType == StoreItemType.SERIES_BOOK ||
                it.itemType == StoreItemType.PROMOTION_BOOK
            ) {
                // A custom condition, when present, takes the place of the row's condition for
                // versioning, while the paging state below still uses it.condition.
                val customCondition = it.customCondition
                ConditionCacheWithVersionModel(
                    if (customCondition == null) it.condition.data
                    else customCondition.data
                )
            } else {
                null
            }
        }

        // Every row gets a paging state, not only book rows; a row without its own cacheId falls
        // back to pageCache.
        cacheDataList = storeItemInitialDataModels.map {
            PageCacheModel(
                cacheId = it.cacheId ?: pageCache,
                condition = it.condition,
                value = it.value,
                contentType = contentType,
                cacheType = it.cacheType
            )
        }
    }

    /**
     * Holds the page number and loading flag for picked comments; created on first use.
     */
    private val pickCommentData by lazy { GetCachePickComment() }

    /**
     * Declared after the init block, so Kotlin's top-to-bottom initialization gives the holder the
     * conditionCaches list init built; moving this above init would hand it the empty list.
     */
    val pageCacheModelHolder = PageCacheModelHolder(multiplePageCache, conditionCaches, contentType)

    /**
     * Replaced by every multi-cache response; copies are handed to the personalize screen.
     */
    private var subCategoryGroupIds: MutableList<SubCategoryGroupId> = ArrayList()
    /**
     * Replaced by handleShortcuts and saved through the personalize manager before the shortcut
     * editor opens.
     */
    private var categoryShortcuts: MutableList<CategoryShortcut> = ArrayList()
    /**
     * One paging state per shortcut, found by the shortcut id stored as a string in value.value.
     */
    private var shortcutCacheStates: MutableList<PageCacheModel> = ArrayList()
    /**
     * Filled by collectPromotionBooks during a pass, then snapshotted into checkBookPromotion and
     * cleared by whoever finished the pass.
     */
    private val pendingPromotionBooks: MutableList<PromotionBookModel> = ArrayList()

    /**
     * Each banner kind is shown only when its list is non-empty, so an empty success leaves
     * whatever the view already shows and reports no error; only onFail shows the banner error.
     */
    override fun loadBanners() {
        SessionManager.storeManager().loadBanners(bannerInitialData.appPageEnum,
            bannerInitialData.value, onSuccess = { _, banners, _, miniBanners ->
                if (miniBanners.isNotEmpty()) {
                    storeView.showMiniBanners(miniBanners.toMiniBannerViewModels())
                }
                if (banners.isNotEmpty()) {
                    storeView.showBanners(banners.toBannerViewModels())
                }
            }, onFail = { _, _, _ ->
                storeView.showBannerError()
            })
    }

    /**
     * Starts or restarts the promotion countdown from the current time.
     */
    fun startMainCountTimer() {
        countStartDate = DateTimeUtils.now()
        // countStartDate was set on the line above, so the fallback to now() is not reached here.
        countTimer = ObservableValue((countStartDate ?: DateTimeUtils.now()).time)
        // Only one ticking job runs at a time. Later calls only reset the start time and replace
        // countTimer, which the running loop picks up through the nullable reads.
        if (mainCountJob?.isActive != true) {
            mainCountJob = GlobalScope.launch {
                // Advances the promotion countdown clock by one second every second
                while (true) {
                    // The first pass sets the value before any delay, so a start at time T reads
                    // T+1000 at once and T+2000 a second later. The fallbacks apply only if
                    // countTimer was set to null while the loop still runs.
                    val nextTime = (countTimer?.get() ?: countStartDate?.time
                    ?: DateTimeUtils.now().time) + 1000L
                    countTimer?.set(nextTime)
                    delay(1000L)
                }
            }
        }
        // A job from launch with the default start is already running, so this call does not
        // change it.
        mainCountJob?.start()
    }

    /**
     * Nulling both fields makes the next promotion list in storeCacheBooks start the timer again.
     */
    override fun stopMainCountTimer() {
        mainCountJob?.cancel()
        countStartDate = null
        countTimer = null
    }

    /**
     * The loading flag blocks a second request while one is in flight; it is cleared on both
     * success and failure.
     */
    override fun loadPickedComments() {
        if (pickCommentData.isLoading) {
            return
        }
        // The page is read once, before the request, and both callbacks use this value.
        val page = pickCommentData.page
        var hasNextPage = false
        pickCommentData.isLoading = true
        CommentModel.load("", page, object : CommentCallback {
            override fun onSuccess(commentList: List<CommentItem>, total: Int) {
                // Example: page 2 with total 5 gives a next page; page 5 with total 5 does not.
                // page == 1 goes to the view as its first-page flag.
                hasNextPage = page < total
                val list = commentList.map { it.toItemViewModel() }
                storeView.showComments(list, hasNextPage, page == 1)
                pickCommentData.isLoading = false
            }

            override fun onFailure(code: Int, failureDescription: String, e: Throwable?) {
                storeView.showCommentError()
                // On failure the stored page becomes one less than the page just requested.
                pickCommentData.page = page - 1
                pickCommentData.isLoading = false
            }
        })
    }

    /**
     * Resetting comes before the reload, so the new responses are applied to freshly reset comment
     * and cache states; showRefresh runs after the requests are started.
     */
    override fun refreshPage() {
        resetAndClear()
        onRefreshRequested(false)
        storeView.showRefresh()
    }

    /**
     * Shared by refreshPage and onTapToRetryClicked: clears comment paging, then the countdown and
     * every row's paging state.
     */
    fun resetAndClear() {
        pickCommentData.reset()
        resetState()
    }

    override fun stopAllRequests() {
        SessionManager.storeManager().stopAll()
    }

    override fun onClickBookCell(viewModel: BookCellModel) {
        handleBookCell(viewModel)
    }

    override fun onClickEditPersonalize() {
        storeView.openPersonalize(
            categoryGroupId, ArrayList(subCategoryGroupIds.map {
                it.copy()
            })
        )
    }

    override fun onClickGroupBookCell(viewModel: GroupBookCellModel) {
        handleBookCell(viewModel)
    }

    override fun onClickIgnoreBook(viewModel: BookActionModel, position: Int) {
        // Only YouMayAlsoLike rows take an ignore action; other types do nothing.
        if (viewModel.type == CacheType.YouMayAlsoLike) {
            storeView.ignoreBook(viewModel, position, viewModel)
        }
    }

    override fun onClickMenuHit(title: String, cacheCondition: CacheCondition) {
        // The branch values are compared by equality from top to bottom. MOVIE, AWARD and
        // BEST_SELLER open HALL_OF_FAME sections, TOP_RATING opens RECOMMEND, TOP_PAID_PER_MONTH
        // opens TOP_PAID, each with an empty value and pageCache; SEE_ALL_CATEGORY opens the
        // category group, and any other condition does nothing.
        when (cacheCondition) {
            CategoryShortcutType.MOVIE.cacheCondition -> {
                storeView.openSection(
                    CacheValue.empty(), pageCache, title, CacheCondition.MOVIE,
                    hasMore, SectionType.HALL_OF_FAME, contentType
                )
            }
            CategoryShortcutType.AWARD.cacheCondition -> {
                storeView.openSection(
                    CacheValue.empty(), pageCache, title, CacheCondition.AWARD,
                    hasMore, SectionType.HALL_OF_FAME, contentType
                )
            }
            CategoryShortcutType.BEST_SELLER.cacheCondition -> {
                storeView.openSection(
                    CacheValue.empty(), pageCache, title, CacheCondition.BESTSELLER,
                    hasMore, SectionType.HALL_OF_FAME, contentType
                )
            }
            CategoryShortcutType.TOP_RATING.cacheCondition -> {
                storeView.openSection(
                    CacheValue.empty(), pageCache, title, CacheCondition.TOPRATING,
                    hasMore, SectionType.RECOMMEND, contentType
                )
            }
            CategoryShortcutType.TOP_PAID_PER_MONTH.cacheCondition -> {
                storeView.openSection(
                    CacheValue.empty(), pageCache, title, CacheCondition.MONTH,
                    hasMore, SectionType.TOP_PAID, contentType
                )
            }
            CategoryShortcutType.SEE_ALL_CATEGORY.cacheCondition -> {
                storeView.openCategoryGroup(categoryGroupId)
            }
            else -> {}
        }
    }

    override fun onClickMiniBanner(model: MiniBannerModel) {
        handleOpenAction(model.action, model.title, model.value, model.isExternal, model.bannerName)
    }

    override fun onClickPickedCommentTapToRetry() {
        storeView.hideCommentError()
        loadPickedComments()
    }

    override fun onClickSuggestCategoryItemCell(viewModel: SuggestCategoryViewModel) {
        // The section needs a row whose condition matches the tapped item. A missing row, or a
        // condition other than PAID, RECOMMEND or HALLOFFAME, leaves the tap with no effect.
        val item = cacheDataList.firstOrNull {
            it.condition == viewModel.cacheCondition
        }
        if (item != null) {
            val sectionType = when (viewModel.cacheCondition) {
                CacheCondition.PAID -> {
                    SectionType.TOP_PAID
                }
                CacheCondition.RECOMMEND -> {
                    SectionType.RECOMMEND
                }
                CacheCondition.HALLOFFAME -> {
                    SectionType.HALL_OF_FAME
                }
                else -> {
                    null
                }
            }

            if (sectionType != null) {
                storeView.openSection(
                    item.value, item.cacheId, viewModel.title, viewModel.cacheCondition,
                    hasMore, sectionType, contentType
                )
            }
        }
    }

    override fun onClickTapToRetryBanner() {
        storeView.retryBanner()
        loadBanners()
    }

    override fun onClickTapToRetryBookCell(model: BookItemViewModel) {
        // The cell shows loading before the reload. Shortcut rows reload through their id; other
        // rows go through handleItemClick with the interface's default id.
        model.isLoading.set(true)
        if (model.cacheType is CacheType.Shortcut) {
            loadShortcutCache(model.shortcutId)
        } else {
            handleItemClick(model.cacheType)
        }
    }

    override fun onPageClick(position: Int, page: BannerPageItem?) {
        // Only pages whose data is a BannerViewModel take an action; null pages and other data are
        // ignored.
        val data = page?.data as? BannerViewModel
        if (data != null) {
            handleOpenAction(data.action, data.title, data.value, data.isExternal, data.bannerName)
        }
    }

    override fun onTapToRetryClicked(viewModel: BaseRecyclerViewFragmentViewModel) {
        // Same reload as refreshPage, but the view first resets itself through retryAll and gets
        // no refresh indicator.
        storeView.retryAll()
        resetAndClear()
        onRefreshRequested(false)
    }

    override fun loadShortcuts() {
        // The failure callback comes before the success callback here, unlike loadMultipleCache.
        SessionManager.personalizeManager().loadShortcuts(
            categoryGroupId.id,
            autoLoad,
            { _, _, _ ->
                storeView.showLoadError()
            }, { categories, shortcuts, _ ->
                handleShortcuts(categories, shortcuts)
            })
    }

    /**
     * Applies a non-suggest list to its row. The condition picks the CacheType for the view, for
     * example SERIES.data maps to Series, and an unknown condition falls back to New. The row
     * state is found by condition and may be absent; then update is skipped and hasMore is sent as
     * false.
     */
    fun storeCacheBooks(cacheBook: CacheBookList) {
        val cacheItem = cacheDataList.firstOrNull {
            cacheBook.condition == it.condition.data
        }
        val type: CacheType = when (cacheBook.condition) {
            CacheCondition.NEW.data -> CacheType.New
            CacheCondition.MAGAZINE.data -> CacheType.Magazine
            CacheCondition.NON_FICTION.data -> CacheType.NonFiction
            CacheCondition.FREE.data -> CacheType.Free
            CacheCondition.PROMOTION.data -> CacheType.Promotion
            CacheCondition.YOU_MAY_ALSO_LIKE.data -> CacheType.YouMayAlsoLike
            CacheCondition.LIGHT_NOVEL.data -> CacheType.LightNovel
            CacheCondition.CHAPTER_CARTOON.data -> CacheType.ChapterCartoon
            CacheCondition.AUDIO_FICTION_NEW.data -> CacheType.AudioFictionNew
            CacheCondition.AUDIO_FICTION_PAID.data -> CacheType.AudioFictionPaid
            CacheCondition.AUDIO_ETC_NEW.data -> CacheType.AudioEtcNew
            CacheCondition.AUDIO_ETC_PAID.data -> CacheType.AudioEtcPaid
            CacheCondition.SERIES.data -> CacheType.Series
            else -> CacheType.New
        }
        // The version entry lives in the holder's list, which is separate from the row state's own
        // version.
        val versionEntry = pageCacheModelHolder.conditionCaches.firstOrNull {
            it.condition == cacheBook.condition
        }

        // A list is applied only when it carries a version that differs from the one stored for
        // its condition, so a repeated version is skipped. When no entry for the condition exists
        // in conditionCaches, versionEntry?.version is null and every non-null version passes.
        if (cacheBook.version != null && cacheBook.version != versionEntry?.version) {
            // Promotion lists come from cacheBookPromotionList and are shown with the shared
            // countdown instead of going through showBooks.
            if (cacheBook.condition == CacheCondition.PROMOTION.data) {
                val cacheBookPromotionList = cacheBook.cacheBookPromotionList
                collectPromotionBooks(type, cacheBookPromotionList)
                cacheItem?.update(
                    hasEnoughItems(
                        cacheBookPromotionList,
                        cacheBook.resultPerPage
                    ), cacheBook.firstSortKey, cacheBook.lastSortKey, cacheBook.version
                )
                versionEntry?.updateVersion(cacheBook.version)
                // The countdown starts only if it is not already running, so repeated promotion
                // lists keep one clock.
                if (countTimer == null || countStartDate == null) {
                    startMainCountTimer()
                }
                storeView.showPromotion(
                    cacheBookPromotionList.toPromotionViewModels(
                        countTimer,
                        countStartDate,
                        hasMore = hasMore
                    ), cacheItem?.hasMore ?: false, true
                )
            } else {
                val cacheBookList = cacheBook.cacheBookList
                // The books are only collected here; the promotion check runs once after the whole
                // pass, in handleMultipleCache.
                collectPromotionBooks(type, cacheBookList)
                cacheItem?.update(
                    hasEnoughItems(
                        cacheBook.cacheBookList,
                        cacheBook.resultPerPage
                    ), cacheBook.firstSortKey, cacheBook.lastSortKey, cacheBook.version
                )
                versionEntry?.updateVersion(cacheBook.version)
                storeView.showBooks(type, cacheBookList, cacheItem?.hasMore ?: false, true, true)
            }
        }
    }

    /**
     * Stops the countdown, so the next promotion list restarts it, and resets the holder and every
     * row state. Shortcut states, suggest sections and lastPageId are left as they are.
     */
    fun resetState() {
        countStartDate = null
        countTimer = null
        mainCountJob?.cancel()
        pageCacheModelHolder.reset()
        cacheDataList.forEach {
            it.reset()
        }
    }

    override fun onRefreshRequested(showLoading: Boolean, refreshComments: Boolean) {
        // false starts fresh loads of the cache lists, banners and, when asked, comments, using
        // this presenter's autoLoad; true calls only loadCacheMultiple and leaves banners and
        // comments alone.
        if (!showLoading) {
            loadMultipleRequest(autoLoad = autoLoad)
            loadBanners()
            if (refreshComments) {
                loadPickedComments()
            }
        } else {
            loadCacheMultipleBook()
        }
    }

    /**
     * The autoLoad parameter hides the constructor property and defaults to false, so callers that
     * want the presenter's setting must pass it, as onRefreshRequested does. Of the five
     * callbacks, results go to handleMultipleCache, failures to handleLoadFail, shortcut data to
     * handleShortcuts, and the last two show a load error.
     */
    fun loadMultipleRequest(categoryId: Int? = null, autoLoad: Boolean = false) {
        SessionManager.storeManager().loadMultipleCache(
            pageCacheModelHolder.contentType,
            pageCacheModelHolder.cacheId,
            pageCacheModelHolder.conditionCaches,
            categoryGroupId.id,
            categoryGroupId.id,
            autoLoad,
            { _, cacheList, subList, pageId ->
                handleMultipleCache(pageId, subList, cacheList)
            },
            { fail ->
                handleLoadFail(fail)
            },
            { categories, shortcuts, _ ->
                handleShortcuts(categories, shortcuts)
            },
            { _, _, _ ->
                storeView.showLoadError()
            },
            {
                storeView.showLoadError()
            }
        )
    }

    /**
     * Replaces the shortcut lists and builds one CATEGORY_ID paging state per shortcut, keyed by
     * its id as text.
     */
    private fun handleShortcuts(categories: List<CategoryShortcut>, shortcuts: List<ShortcutCache>) {
        categoryShortcuts.clear()
        categoryShortcuts.addAll(categories)
        shortcutCacheStates.clear()
        shortcuts.forEach {
            val value = CacheValue.create(it.id?.toString() ?: "")
            val shortcutState = PageCacheModel(
                cacheId = CacheIdType.CATEGORY_ID,
                condition = it.cacheCondition,
                value = value,
                contentType = contentType
            )
            shortcutState.update()
            // The check is sent and the list cleared inside the loop, so each shortcut gets its
            // own promotion request; books left pending from earlier go out with the first one.
            collectPromotionBooks(CacheType.Shortcut(it.id ?: -1), it.cacheBookList)
            checkBookPromotion(pendingPromotionBooks.toList())
            pendingPromotionBooks.clear()
            shortcutCacheStates.add(shortcutState)
        }
        // An empty category list shows the empty state, and the shortcuts and the empty category
        // list are still passed to the view after it.
        if (categories.isEmpty()) {
            storeView.showEmptyShortcuts()
        }
        storeView.showShortcuts(shortcuts)
        storeView.showCategoryShortcutList(categories.toCategoryShortcutViewModels())
    }

    fun loadCacheMultipleBook(categoryId: Int? = null) {
        // Marks the holder as loading before the request; handleMultipleCache and handleLoadFail
        // end that state.
        pageCacheModelHolder.setCacheLoading(true)
        SessionManager.storeManager().loadCacheMultiple(
            pageCacheModelHolder.contentType,
            pageCacheModelHolder.cacheId,
            pageCacheModelHolder.conditionCaches,
            categoryId,
            { _, cacheList, subList, pageId ->
                handleMultipleCache(pageId, subList, cacheList)
            },
            { fail ->
                handleLoadFail(fail)
            }
        )
    }

    private fun handleMultipleCache(
        pageId: Int?,
        subList: List<SubCategoryGroupId>?,
        cacheList: List<CacheBookList>
    ) {
        // Loading ends before any list is applied, whatever the page id.
        pageCacheModelHolder.setLoading(false)
        // Example: with lastPageId 3, a response for page 3 keeps state, while page 4 resets state
        // and clears hasMore in the view. The first non-null page id always resets, since
        // lastPageId starts as null; a null pageId never resets.
        if (pageId != null && lastPageId != pageId) {
            lastPageId = pageId
            resetState()
            storeView.setHasMore(false)
        }
        DateTimeUtils.now()
        subCategoryGroupIds.clear()
        if (subList != null) {
            subCategoryGroupIds.addAll(subList)
        }
        cacheList.forEach {
            storeCacheBook(it)
        }
        // Sent after every list is applied, including sections that are still null.
        storeView.showTopPaidSection(topPaidSection, hallOfFameSection, recommendSection)
        storeView.hideLoading()
        // One promotion check for all books collected in this pass; the copy leaves the pending
        // list free to be cleared right away.
        checkBookPromotion(pendingPromotionBooks.toList())
        pendingPromotionBooks.clear()
    }

    override fun onClickCategoryBook(bookItem: IBaseAdapterItemWithDiffCallback) {
        // Only the title item acts: the current shortcuts are saved first, so the editor opens on
        // them.
        if (bookItem is CategoryShortcutTitleItem) {
            SessionManager.personalizeManager().saveShortcuts(categoryShortcuts)
            storeView.openEditShortcut(categoryGroupId)
        }
    }

    override fun onClickBookDetail(itemViewModel: ItemViewModel) {
        val bookId = itemViewModel.bookId
        // Without a book id no detail opens, but dismissDetail runs either way.
        if (bookId != null) {
            storeView.openBookDetail(
                BookDetailInitialData(
                    bookId = bookId,
                    bookName = itemViewModel.bookName,
                    authorName = itemViewModel.authorName,
                    thumbnailUrl = itemViewModel.thumbnailUrl,
                    hasMore = hasMore
                )
            )
        }
        storeView.dismissDetail()
    }

    private fun checkBookPromotion(list: List<PromotionBookModel>) {
        // The check runs on IoScope and its results are applied on UiScope; a failure is ignored.
        IoScope.launchTask {
            SessionManager.storeManager().checkBookPromotion(list).onSuccess { promotions ->
                UiScope.launchTask {
                    promotions.forEach { promotion ->
                        val promotionMap = HashMap<Int, UserCheckPromotionAPIData.PromotionListByBookId>()
                        promotion.promotions.forEach {
                            val bookId = it.bookId
                            if (bookId != null) {
                                promotionMap[bookId.toInt()] = it
                            }
                        }
                        storeView.showPromotionBooks(promotion.cacheType, promotionMap)
                    }
                }
            }.onFail {
            }
        }
    }

    /**
     * PAID, HALLOFFAME and RECOMMEND lists become suggest sections here; every other condition
     * goes to storeCacheBooks.
     */
    fun storeCacheBook(cacheBook: CacheBookList) {
        val cacheItem = cacheDataList.firstOrNull {
            cacheBook.condition == it.condition.data
        }
        val condition = cacheBook.condition
        if (condition == CacheCondition.PAID.data || condition == CacheCondition.HALLOFFAME.data || condition == CacheCondition.RECOMMEND.data) {
            // Unlike storeCacheBooks, this compares against the row state's version. A missing row
            // compares as null, so any non-null version is applied; a repeated version changes
            // nothing.
            if (cacheBook.version != null && cacheBook.version != cacheItem?.version) {
                cacheItem?.update(
                    hasEnoughItems(
                        cacheBook.cacheBookList,
                        cacheBook.resultPerPage
                    ), cacheBook.firstSortKey, cacheBook.lastSortKey, cacheBook.version
                )

                if (cacheBook.condition == CacheCondition.PAID.data) {
                    // In AUDIO content top paid is shown as a book row; topPaidSection is not
                    // rebuilt.
                    if (this.contentType == ContentType.AUDIO) {
                        storeView.showBooks(CacheType.AudioTopPaid, cacheBook.cacheBookList, cacheItem?.hasMore ?: false, true, true)
                    } else {
                        // The title depends on the category group: comics, fiction, or the general
                        // title for any other group.
                        topPaidSection = createSection(
                            if (categoryGroupId == CategoryGroupId.comics()) StringResources.get(R.string.store_top_paid_comics_title)
                            else if (categoryGroupId == CategoryGroupId.fiction()) StringResources.get(R.string.store_top_paid_fiction_title)
                            else StringResources.get(R.string.store_top_paid_title),
                            cacheBook,
                            CacheCondition.PAID
                        )
                    }
                } else if (cacheBook.condition == CacheCondition.HALLOFFAME.data) {
                    hallOfFameSection = createSection(
                        if (categoryGroupId == CategoryGroupId.comics()) StringResources.get(R.string.store_hall_of_fame_comics_title)
                        else if (categoryGroupId == CategoryGroupId.fiction()) StringResources.get(R.string.store_hall_of_fame_fiction_title)
                        else StringResources.get(R.string.store_hall_of_fame_title),
                        cacheBook, CacheCondition.HALLOFFAME
                    )
                } else if (cacheBook.condition == CacheCondition.RECOMMEND.data) {
                    recommendSection = createSection(
                        if (categoryGroupId == CategoryGroupId.comics()) StringResources.get(R.string.store_recommend_comics_title)
                        else if (categoryGroupId == CategoryGroupId.fiction()) StringResources.get(R.string.store_recommend_fiction_title)
                        else StringResources.get(R.string.store_recommend_title),
                        cacheBook, CacheCondition.RECOMMEND
                    )
                }
                // The holder's version entry is updated as well, so the next request sends the new
                // version for this condition.
                val versionEntry = pageCacheModelHolder.conditionCaches.firstOrNull {
                    it.condition == cacheBook.condition
                }
                versionEntry?.updateVersion(cacheBook.version)
                return
            }
        } else {
            storeCacheBooks(cacheBook)
        }
    }

    /**
     * Builds a three-thumbnail teaser from the first books. Example: with two books the first two
     * thumbnails are filled and the third is an empty string. A null or empty list returns null,
     * which clears that section in the caller.
     */
    fun createSection(
        title: String,
        list: CacheBookList,
        condition: CacheCondition
    ): SuggestCategoryViewModel? {
        if (list.cacheBookList.isNullOrEmpty()) {
            return null
        }
        val firstThumbnail = list.cacheBookList[0]
            .getFullThumbnailPathBaseOnScreenResolution(AppGlobals.getGlobalContext())
        val secondThumbnail = if (list.cacheBookList.size > 1)
            list.cacheBookList[1].getFullThumbnailPathBaseOnScreenResolution(AppGlobals.getGlobalContext()) else ""
        val thirdThumbnail = if (list.cacheBookList.size > 2)
            list.cacheBookList[2].getFullThumbnailPathBaseOnScreenResolution(AppGlobals.getGlobalContext()) else ""
        return SuggestCategoryViewModel(
            title, firstThumbnail, secondThumbnail, thirdThumbnail,
            pageCacheModelHolder.cacheId, condition
        )
    }

    /**
     * Every failure ends the holder's loading and hides the view's loading. Internet failure shows
     * no-internet; empty or invalid data shows the empty page; server, error-response and timeout
     * show a load error; any other failure value only hides loading.
     */
    private fun handleLoadFail(fail: GetMultipleCacheFail) {
        pageCacheModelHolder.onLoadFailed()
        storeView.hideLoading()
        when {
            fail == GetMultipleCacheInternetFail -> storeView.showNoInternet()
            fail == GetMultipleCacheEmptyData -> storeView.showEmptyPage()
            fail == GetMultipleCacheServerFail ||
                fail is GetMultipleCacheErrorResponse ||
                fail == GetMultipleCacheTimeout -> storeView.showLoadError()
            fail == GetMultipleCacheInvalidData -> {
                AppGlobals.log("NewStoreTabPresenterImpl handleLoadCacheMultipleBookFail GetMultipleCacheInvalidData")
                storeView.showEmptyPage()
            }
        }
    }

    /**
     * A full page means more may follow. Example with limit 20: 20 or more books gives true, 19
     * gives false, null or empty gives false.
     */
    private fun hasEnoughItems(list: List<Book>?, limit: Int): Boolean {
        if (list.isNullOrEmpty()) {
            return false
        }
        return list.size >= limit
    }

    /**
     * Loads the next page of one row. Shortcut rows are found by id text and other rows by their
     * first cacheType match; with no match, or while that row is still loading, the call returns
     * without a request, so a row never has two page requests at once.
     */
    override fun handleItemClick(cacheType: CacheType, id: Int) {
        val pageState = if (cacheType is CacheType.Shortcut) {
            shortcutCacheStates.firstOrNull {
                it.value.value == id.toString()
            } ?: return
        } else {
            cacheDataList.firstOrNull {
                cacheType == it.cacheType
            } ?: return
        }
        if (pageState.isLoading) {
            return
        }
        if (cacheType == CacheType.Series) {
            // Series rows page through loadSeries with the state's sort keys, and each series item
            // is mapped to a Book; these results are not collected for the promotion check.
            SessionManager.storeManager().loadSeries(
                pageState.cacheId,
                pageState.value,
                pageState.condition,
                pageState.page,
                pageState.resultPerPage,
                PagingRequest(
                    resultPerPage = pageState.resultPerPage,
                    firstSortKey = pageState.firstSortKey,
                    lastSortKey = pageState.lastSortKey
                ),
                onResult = { result ->
                    result.onSuccess { data ->
                        val books = data.seriesList.map {
                            it.mapToBook()
                        }
                        // The state is updated before showBooks, so the view gets the new hasMore.
                        pageState.update(hasEnoughItems(books, pageState.resultPerPage), data.firstSortKey, data.lastSortKey)
                        storeView.showBooks(cacheType, books, pageState.hasMore, id = id)
                    }.onFail { fail ->
                        pageState.stopLoading()
                        if (fail == UserGetSeriesPage2.Fail.InternetFail) {
                            storeView.showBookSectionError(cacheType)
                        } else if (fail == UserGetSeriesPage2.Fail.EmptyItemFail) {
                            storeView.showBooks(cacheType, emptyList(), false)
                        }
                    }
                }
            )
        } else {
            // loadCacheItems ends loading on failure itself, and this callback ends it again
            // before updating the view.
            loadCacheItems(pageState,
                {
                    pageState.stopLoading()
                    if (it == CacheItemsInternetFail) {
                        storeView.showBookSectionError(cacheType)
                    } else if (it == CacheItemsEmptyFail) {
                        storeView.showBooks(cacheType, emptyList(), false)
                    }
                }, { books, _ ->
                    collectPromotionBooks(cacheType, books)
                    storeView.showBooks(cacheType, books, pageState.hasMore, id = id)
                    checkBookPromotion(pendingPromotionBooks.toList())
                    pendingPromotionBooks.clear()
                })
        }
    }

    /**
     * Requests the next page of one paging state and keeps its sort keys current; callers see
     * results only through the two callbacks.
     */
    fun loadCacheItems(
        data: PageCacheModel,
        onFail: (CacheItemsFail) -> Unit,
        onSuccess: (List<Book>, Int) -> Unit
    ) {
        val pagingRequest = PagingRequest(
            resultPerPage = data.resultPerPage,
            firstSortKey = data.firstSortKey,
            lastSortKey = data.lastSortKey
        )
        // Comics and fiction pages send the user's saved category ids as text; other groups send
        // none.
        val subCategoryIds = if (categoryGroupId == CategoryGroupId.comics()) {
            SessionManager.personalizeManager().comicsCategoryIds().map { it.toString() }
        } else if (categoryGroupId == CategoryGroupId.fiction()) {
            SessionManager.personalizeManager().fictionCategoryIds().map { it.toString() }
        } else {
            emptyList()
        }
        SessionManager.storeManager().loadCacheItems(
            data.cacheId,
            data.condition,
            data.value,
            data.contentType,
            pagingRequest,
            data.page,
            data.resultPerPage,
            subCategoryIds,
            onFail = {
                data.stopLoading()
                onFail(it)
            },
            onSuccess = { books, total, firstSortKey, lastSortKey, _ ->
                data.update(hasEnoughItems(books, data.resultPerPage), firstSortKey, lastSortKey)
                onSuccess(books, total)
            }
        )
    }

    override fun onClickItemViewModel(viewModel: IBaseAdapterItemWithDiffCallback) {
        // Both lookups match on the row's CacheType; for a view model that is not a titled row,
        // the cast gives null and nothing matches any cacheType that is not null.
        val cacheItem = cacheDataList.firstOrNull {
            (viewModel as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.type == it.cacheType
        }
        val initialData = storeItemInitialDataModels.firstOrNull {
            (viewModel as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.type == it.cacheType
        }
        val sectionInfo = initialData?.sectionInfo
        if (viewModel is StoreRecyclerViewHorizontalWithTitleAdapterItem) {
            val type = viewModel.type
            // Shortcut rows open a NEW_ENTRY section with the PAID condition, and return even when
            // the row or its state is missing.
            if (type is CacheType.Shortcut) {
                val shortcut = viewModel as? StoreShortcutListRecyclerView
                if (shortcut != null) {
                    val categoryId = shortcut.categoryId
                    val categoryName = shortcut.categoryName
                    val item = shortcutCacheStates.firstOrNull {
                        it.value.value == categoryId.toString()
                    }
                    if (item != null) {
                        storeView.openSection(
                            item.value, item.cacheId, categoryName, CacheCondition.PAID,
                            hasMore, SectionType.NEW_ENTRY, contentType
                        )
                    }
                }
                return
            }
            if (type == CacheType.CategoryShortcutList) {
                storeView.showCategoryShortcut()
            } else if (cacheItem != null) {
                // Without initial section info, the title falls back to the row's and the section
                // type to UNKNOW.
                storeView.openSection(
                    cacheItem.value,
                    cacheItem.cacheId,
                    sectionInfo?.title ?: initialData?.titleResId?.let { StringResources.get(it) } ?: pageName,
                    cacheItem.condition,
                    hasMore,
                    sectionInfo?.sectionType ?: SectionType.UNKNOW,
                    contentType
                )
            }
        } else if (viewModel is CategoryShortcutTitleItem) {
            storeView.openCategoryGroup(categoryGroupId)
        }
    }

    /**
     * Id-based actions need a value that parses as an integer; otherwise nothing opens.
     * OPEN_APP_STORE and OPEN_WEBVIEW both open a web view, and an unknown action does nothing.
     */
    fun handleOpenAction(action: String, title: String, value: String, isExternal: Boolean, bannerName: String) {
        if (action == BannerAction.OPEN_APP_STORE.data) {
            storeView.openWebView(value, isExternal, bannerName)
        } else if (action == BannerAction.OPEN_BOOK.data) {
            val bookId = value.toIntOrNull()
            if (bookId != null) {
                storeView.openBook(bookId, hasMore)
            }
        } else if (action == BannerAction.OPEN_BOOK_LIST.data) {
            val listId = value.toIntOrNull()
            if (listId != null) {
                storeView.openBookList(title, listId)
            }
        } else if (action == BannerAction.OPEN_CATEGORY.data) {
            storeView.openCategory(CacheValue.create(value), CacheIdType.CATEGORY_ID, title)
        } else if (action == BannerAction.OPEN_PUBLISHER.data) {
            storeView.openCategory(CacheValue.create(value), CacheIdType.PUBLISHER_ID, title)
        } else if (action == BannerAction.OPEN_SERIES.data) {
            val seriesId = value.toIntOrNull()
            if (seriesId != null) {
                storeView.openSeries(seriesId, title)
            }
        } else if (action == BannerAction.OPEN_AUTHOR.data) {
            storeView.openAuthor(value)
        } else if (action == BannerAction.OPEN_WEBSITE.data) {
            storeView.openWebsite(value)
        } else if (action == BannerAction.OPEN_WEBVIEW.data) {
            storeView.openWebView(value, isExternal, bannerName)
        }
    }

    override fun onClickCategoryCell(viewModel: CategoryCellModel) {
        // Comics open the group page with the tapped category id alongside; other groups open the
        // category directly.
        if (categoryGroupId == CategoryGroupId.comics()) {
            storeView.openCategoryGroupId(
                CacheValue(categoryGroupId.id.toString()),
                CacheIdType.CATEGORY_GROUP_ID,
                viewModel.name,
                viewModel.id.toString()
            )
        } else {
            storeView.openCategory(
                CacheValue(viewModel.id.toString()),
                CacheIdType.CATEGORY_ID,
                viewModel.name
            )
        }
    }

    fun handleBookCell(viewModel: BookCellModel) {
        // Same state lookup as handleItemClick: shortcut rows by id text, other rows by the first
        // cacheType match. With no state, nothing opens.
        val pageState = if (viewModel.type is CacheType.Shortcut) {
            val shortcut = viewModel.type as? CacheType.Shortcut
            shortcutCacheStates.firstOrNull {
                it.value.value == shortcut?.id?.toString()
            }
        } else {
            cacheDataList.firstOrNull {
                it.cacheType == viewModel.type
            }
        }
        if (pageState != null) {
            storeView.openBookCell(viewModel, pageState, hasMore)
        }
    }

    /**
     * A missing id is sent as a null list, not an empty one; the result callback runs exactly one
     * of the two handlers.
     */
    override fun addIgnoreBook(bookId: Int?, seriesId: Int?, onSuccess: () -> Unit, onFail: () -> Unit) {
        val bookIds = if (bookId != null) listOf(bookId) else null
        val seriesIds = if (seriesId != null) listOf(seriesId) else null
        SessionManager.personalizeManager().addIgnoreBooks(bookIds, seriesIds) { result ->
            result.onSuccess { onSuccess() }
                .onFail { onFail() }
        }
    }

    override fun onClickItem(itemModel: ItemViewModel) {
        storeView.openItem(itemModel)
    }

    override fun loadShortcutCache(shortcutId: Int) {
        handleItemClick(CacheType.Shortcut(shortcutId), shortcutId)
    }

    /**
     * Keeps books with a positive max quota that is not fully used. Example: max 10, used 3 is
     * kept; max 10, used 10 and max 0 are dropped. At most one entry is added per call, and only
     * when some book qualifies.
     */
    private fun collectPromotionBooks(type: CacheType, books: List<Book>) {
        val cacheBooks = books.filter {
            it.quotaMaxOrderSuccess > 0 && it.quotaUsedOrderSuccess != it.quotaMaxOrderSuccess
        }.map {
            it.bookId
        }
        if (cacheBooks.isNotEmpty()) {
            pendingPromotionBooks.add(PromotionBookModel(type, cacheBooks))
        }
    }

    /**
     * This and the purchase handlers that follow hand their arguments unchanged to
     * buyBookPresenter; none of them touch this presenter's state.
     */
    override fun onBuyBook(aBook: Book, position: Int) {
        buyBookPresenter.onBuyBook(aBook, position)
    }

    override fun onSubscribeBook(book: Book, subscription: Subscription, position: Int) {
        buyBookPresenter.onSubscribeBook(book, subscription, position)
    }

    override fun setBuying(isBuying: Boolean) {
        buyBookPresenter.setBuying(isBuying)
    }

    override fun onClickButtonItem(viewModel: ButtonItemViewModel) {
        buyBookPresenter.onClickButtonItem(viewModel)
    }

    override fun onClickButtonPrice(viewModel: PriceButtonViewModel, text: EditText?) {
        buyBookPresenter.onClickButtonPrice(viewModel, text)
    }

    override fun onClickButtonPriceCustom(viewModel: PriceButtonViewModel, text: EditText?) {
        buyBookPresenter.onClickButtonPriceCustom(viewModel, text)
    }

    override fun onClickButtonPriceX3(viewModel: PriceButtonViewModel, text: EditText?) {
        buyBookPresenter.onClickButtonPriceX3(viewModel, text)
    }

    override fun onClickButtonPriceX5(viewModel: PriceButtonViewModel, text: EditText?) {
        buyBookPresenter.onClickButtonPriceX5(viewModel, text)
    }

    override fun onClickBuyBook(book: Book, adapterItem: BookAdapterItem) {
        buyBookPresenter.onClickBuyBook(book, adapterItem)
    }

    override fun onClickBuyOrSubScribeBundle() {
        buyBookPresenter.onClickBuyOrSubScribeBundle()
    }

    override fun onClickConfirmAge() {
        buyBookPresenter.onClickConfirmAge()
    }

    override fun onClickConfirmFlexiblePrice(book: Book) {
        buyBookPresenter.onClickConfirmFlexiblePrice(book)
    }

    override fun onClickContinueShopping() {
        buyBookPresenter.onClickContinueShopping()
    }

    override fun onClickGotoCheckoutPage() {
        buyBookPresenter.onClickGotoCheckoutPage()
    }

    override fun onClickOpen(book: Book, isSample: Boolean, item: BookAdapterItem) {
        buyBookPresenter.onClickOpen(book, isSample, item)
    }

    override fun onClickPayWithMebCoin(bookList: List<Book>, isBundle: Boolean) {
        buyBookPresenter.onClickPayWithMebCoin(bookList, isBundle)
    }

    override fun onClickShowCart() {
        buyBookPresenter.onClickShowCart()
    }

    override fun onClickSubscription(book: Book, subscription: Subscription, position: Int) {
        buyBookPresenter.onClickSubscription(book, subscription, position)
    }
}
