/*
 * Builds and updates the sections of one store tab. Each StoreItemInitialDataModel becomes a
 * StoreItemEntry that pairs a row adapter item (callback) with an optional backing view model.
 * These entries are kept in cacheList, and addAdapterItems copies the callbacks, in order, into
 * the inherited item list. Update methods find an entry by StoreItemType, CacheType or shortcut
 * id, change its view model, and then push the model's itemList into the matching horizontal row
 * through updateAdapterItem. Shortcut book rows are created at runtime by updateShortcutCaches,
 * which inserts them directly after the SHORT_CUT entry and rebuilds the rows.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belroto.meb.R
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.adapteritem.StoreShortcutListRecyclerView
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.viewmodel.BaseRecyclerviewAdapterItemViewModel
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * Every call on presenter is safe-called, so a null presenter only turns the row callbacks into
 * no-ops. storeTabType is used only to choose the first menu-hit category.
 */
open class StoreTabViewModel(
    private val presenter: INewStoreTabPresenter?,
    storeTabType: StoreTabType = StoreTabType.ALL,
    private val storeItemInitialDataModel: List<StoreItemInitialDataModel>
) : BaseRecyclerviewAdapterItemViewModel() {

    /**
     * Either callback or model may be null. type drives the type-based lookups, and callback.type
     * or shortcutId drives the cache-based ones.
     */
    class StoreItemEntry(
        val callback: IBaseAdapterItemWithDiffCallback?,
        val model: BaseRecyclerviewAdapterItemViewModel?,
        val type: StoreItemType
    )

    /**
     * The first entry depends on the tab: CARTOON gives ANIME, OTHER gives null and is dropped by
     * listOfNotNull, and any other value, including the default ALL, gives MOVIE. OTHER therefore
     * yields five categories and every other tab yields six.
     */
    private val menuCategories = listOfNotNull(
        when (storeTabType) {
            StoreTabType.CARTOON -> MenuHitCategory.ANIME
            StoreTabType.OTHER -> null
            else -> MenuHitCategory.MOVIE
        }?.let { it.toMenuHitItem() },
        MenuHitCategory.AWARD.toMenuHitItem(),
        MenuHitCategory.BEST_SELLER.toMenuHitItem(),
        MenuHitCategory.TOP_RATING.toMenuHitItem(),
        MenuHitCategory.TOP_PAID_PER_MONTH.toMenuHitItem(),
        MenuHitCategory.SEE_ALL_CATEGORY.toMenuHitItem()
    )

    /**
     * The order of this list is the display order used by addAdapterItems. Type lookups return the
     * first match, so a later entry of the same type is never reached.
     */
    private val cacheList: MutableList<StoreItemEntry> = arrayListOf()

    init {
        buildAdapterItems()
    }

    /**
     * The base setup runs first and the section rows are appended afterwards. Both reload and
     * updateShortcutCaches rebuild the rows through this method.
     */
    override fun initItem() {
        super.initItem()
        addAdapterItems()
    }

    /**
     * Produces one entry per initial model, in input order. The callback and the model are chosen
     * by two separate when-expressions on itemType.
     */
    private fun buildAdapterItems() {
        val cacheItems = storeItemInitialDataModel.map {
            StoreItemEntry(
                callback = when (it.itemType) {
                    // This row has no title, link or model. Its contents come only from
                    // setRecommendItems.
                    StoreItemType.RECOMMENT_BOOK -> StoreRecyclerViewHorizontalWithTitleAdapterItem(
                        BindableRecyclerViewAdapter(presenter = presenter)
                    )
                    // These four types share a titled, linked row capped at 10 items. The link
                    // opens pick comments for PICK_COMMENT and the book list for cacheType
                    // otherwise. The title is set only when titleResId is non-null.
                    StoreItemType.BOOK,
                    StoreItemType.PROMOTION_BOOK,
                    StoreItemType.SERIES_BOOK,
                    StoreItemType.PICK_COMMENT -> StoreRecyclerViewHorizontalWithTitleAdapterItem(
                        BindableRecyclerViewAdapter(presenter = presenter),
                        callback = {
                            if (it.itemType == StoreItemType.PICK_COMMENT) presenter?.openPickComments()
                            else
                                presenter?.openBookList(it.cacheType)
                        },
                        maxItem = 10,
                        title = it.titleResId?.let { resId -> LocalizationHelper.getLocalizedString(resId) },
                        link = true,
                        type = it.cacheType
                    )
                    StoreItemType.SHORT_CUT -> ShortcutAdapterItem(presenter = presenter)
                    StoreItemType.BANNER -> BannerAdapterItem()
                    StoreItemType.PERSONALIZE -> PersonalizeAdapterItem()
                    StoreItemType.MINI_BANNER -> StoreRecyclerViewHorizontalWithTitleAdapterItem(
                        BindableRecyclerViewAdapter(presenter = presenter),
                        title = LocalizationHelper.getLocalizedString(R.string.store_mini_banner_title)
                    )
                    // The menu row is filled once, here, from menuCategories and has no model,
                    // which is why resetData leaves it alone.
                    StoreItemType.MENU_HIT -> StoreRecyclerViewHorizontalWithTitleAdapterItem(
                        BindableRecyclerViewAdapter(presenter = presenter),
                        title = LocalizationHelper.getLocalizedString(R.string.store_menu_hit_title)
                    ).apply {
                        updateItems(menuCategories)
                    }
                    // A SHORT_CUT_BOOK entry from the initial data gets no row, so addAdapterItems
                    // shows nothing for it. updateShortcutCaches later removes such entries.
                    StoreItemType.SHORT_CUT_BOOK -> null
                },
                model = when (it.itemType) {
                    StoreItemType.RECOMMENT_BOOK -> null
                    StoreItemType.BOOK,
                    StoreItemType.PROMOTION_BOOK,
                    StoreItemType.SERIES_BOOK,
                    StoreItemType.MINI_BANNER -> BookListViewModel(it.cacheType)
                    StoreItemType.PICK_COMMENT -> PickCommentViewModel()
                    StoreItemType.SHORT_CUT -> null
                    StoreItemType.SHORT_CUT_BOOK -> null
                    StoreItemType.MENU_HIT -> null
                    StoreItemType.BANNER,
                    StoreItemType.PERSONALIZE -> null
                },
                type = it.itemType
            )
        }
        // This appends rather than replaces, so a second call would duplicate every section. It is
        // called only from init.
        cacheList.addAll(cacheItems)
    }

    /**
     * A section title is inserted just before the SHORT_CUT row, and entries with a null callback
     * add nothing. For example, cacheList [BANNER, SHORT_CUT, BOOK] yields the banner, the title,
     * the shortcut row and the book row.
     */
    open fun addAdapterItems() {
        cacheList.forEach {
            if (it.type == StoreItemType.SHORT_CUT) {
                item.add(
                    SectionTitleAdapterItem(
                        LocalizationHelper.getLocalizedString(R.string.store_recommend_category_title),
                        true,
                        StoreConfig.isEnabled()
                    )
                )
            }
            it.callback?.let { callback -> item.add(callback) }
        }
    }

    /**
     * If the SHORT_CUT callback is not a CategoryAdapterItem, the categories are dropped, but
     * notifyData still runs.
     */
    open fun updateCategories(categorys: List<ShortcutCategory>) {
        (getCallbackByType(StoreItemType.SHORT_CUT) as? CategoryAdapterItem)?.setCategories(categorys)
        notifyData()
    }

    /**
     * If there is no BANNER entry, the banners are ignored, but notifyData still runs.
     */
    fun setBannerItems(banner: List<BannerData>) {
        (getCallbackByType(StoreItemType.BANNER) as? BannerAdapterItem)?.setBanners(banner)
        notifyData()
    }

    /**
     * When reload is false, banners, pick comments and mini banners keep their data, and only the
     * else-branch types are cleared. MENU_HIT is never cleared because its list is set only at
     * build time. No notifyData is issued here.
     */
    open fun resetData(reload: Boolean = true) {
        cacheList.forEach {
            when (it.type) {
                StoreItemType.BANNER -> {
                    if (reload) {
                        ((it.callback as? BannerAdapterItem))?.clearBanners()
                    }
                }
                StoreItemType.PICK_COMMENT -> {
                    if (reload) {
                        ((it.model as? PickCommentViewModel))?.clearComments()
                    }
                }
                StoreItemType.MENU_HIT -> {
                    /*do nothing*/
                }
                StoreItemType.MINI_BANNER -> {
                    if (reload) {
                        (it.model as? BookListViewModel)?.clearBooks()
                        (it.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.updateItems(
                            emptyList()
                        )
                    }
                }
                else -> {
                    (it.model as? BookListViewModel)?.clearBooks()
                    (it.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.updateItems(
                        emptyList()
                    )
                }
            }
        }
    }


    /**
     * Replaces every shortcut book row with one row per cache, then rebuilds the adapter rows
     * through initItem.
     */
    fun updateShortcutCaches(shortcutCache: List<ShortcutCache>) {
        //remove all shortcut book
        cacheList.filter { it.type != StoreItemType.SHORT_CUT_BOOK }
            .let {
                // filter returns a new list, so clearing cacheList here does not lose the entries
                // being kept.
                cacheList.clear()
                cacheList.addAll(it)
            }
        val items = arrayListOf<StoreItemEntry>()
        // A missing id becomes -1 for both cacheType and shortcutId. The link callback fires only
        // when id is non-null.
        shortcutCache.forEach { cache ->
            val listView = StoreShortcutListRecyclerView(
                BindableRecyclerViewAdapter(presenter = presenter),
                callback = { cache.id?.let { presenter?.openShortcut(it, cache.name.orEmpty()) } },
                maxItem = 10,
                title = "${ResourceHelper.getString(R.string.new_entry_in)} ${cache.name}",
                link = true,
                cacheType = CacheType.Shortcut(cache.id ?: -1),
                shortcutId = cache.id ?: -1,
                shortcutName = cache.name.toString()
            )
            val model = ShortcutBookListViewModel(
                cacheType = CacheType.Shortcut(cache.id ?: -1),
                shortcutId = cache.id ?: -1
            )
            // The model is seeded with the cache's books and hasMore set to true, and the row is
            // filled immediately from it.
            model.addBooks(cache.cacheBookList, true)
            listView.updateItems(model.itemList)
            items.add(
                StoreItemEntry(
                    callback = listView, model = model,
                    type = StoreItemType.SHORT_CUT_BOOK
                )
            )
        }
        // indexOfFirst returns -1 when there is no SHORT_CUT entry, so the rows go to the front at
        // index 0. With SHORT_CUT at index 2, they are inserted from index 3.
        val index = cacheList.indexOfFirst { it.type == StoreItemType.SHORT_CUT } + 1
        cacheList.addAll(index, items)
        initItem()
    }

    /**
     * Checks are applied in order: a positive shortcutId wins, then level2Type, then level1Type. A
     * shortcutId of 0 or -1 falls through to the cache type.
     */
    private fun findHorizontalItem(
        level2Type: CacheType?,
        level1Type: StoreItemType,
        shortcutId: Int?
    ): StoreRecyclerViewHorizontalWithTitleAdapterItem? {
        return when {
            (shortcutId != null && shortcutId > 0) -> {
                cacheList.find { (it.callback as? StoreShortcutListRecyclerView)?.shortcutId == shortcutId }?.callback as? StoreShortcutListRecyclerView
            }
            (level2Type != null) -> cacheList.find {
                (it.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.type == level2Type
            }?.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem
            else -> cacheList.find { it.type == level1Type }?.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem
        }
    }

    /**
     * Does nothing when there is no BANNER entry or its callback is not a BannerAdapterItem.
     */
    fun resumeBanner() {
        (getCallbackByType(StoreItemType.BANNER) as? BannerAdapterItem)?.resume()
    }

    fun refreshBanner() {
        (getCallbackByType(StoreItemType.BANNER) as? BannerAdapterItem)?.refresh()
    }

    /**
     * Reloads the comments and then pushes the model's itemList to the row.
     */
    fun refreshPickComments() {
        (getModelByType(StoreItemType.PICK_COMMENT) as? PickCommentViewModel)?.let {
            it.reloadComments()
            updateAdapterItem(
                StoreItemType.PICK_COMMENT,
                list = it.itemList
            )
        }

    }

    /**
     * The row is looked up by the resolved entry's own type, so shortcut rows (SHORT_CUT_BOOK) are
     * found through shortcutId.
     */
    fun refreshCacheBook(
        cacheType: CacheType,
        shortcutId: Int
    ) {
        getCacheListViewModel(cacheType, shortcutId)?.let {
            (it.model as? BookListViewModel)?.let { model ->
                model.reloadBooks()
                updateAdapterItem(
                    it.type,
                    cacheType,
                    shortcutId = shortcutId,
                    list = model.itemList
                )
            }
        }
    }

    /**
     * Walks the displayed item list rather than cacheList. It only refreshes the state of
     * BookAdapterItem children and never replaces any list.
     */
    fun refreshHorizontalItems() {
        item.forEach { adapterItem ->
            (adapterItem as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.let { refreshChildItems(it) }
        }
    }

    private fun refreshChildItems(item: StoreRecyclerViewHorizontalWithTitleAdapterItem) {
        item.adapter.items.asSequence()
            .filterIsInstance<BookAdapterItem>()
            .forEach { it.updateState() }
    }

    /**
     * Unlike the other book updates, this one also calls notifyData after refilling the row.
     */
    fun updateMiniBanners(miniBanners: List<MiniBanner>) {
        (getModelByType(StoreItemType.MINI_BANNER) as? BookListViewModel)?.let {
            it.updateItem(miniBanners, false)
            updateAdapterItem(StoreItemType.MINI_BANNER, list = it.itemList)
            notifyData()
        }
    }


    /**
     * When isClearOldData is true, the new page replaces the comments. Otherwise it is appended.
     */
    fun updatePickComments(
        reviewComment: List<ReviewComment>,
        isHasMoreData: Boolean,
        isClearOldData: Boolean
    ) {
        (getModelByType(StoreItemType.PICK_COMMENT) as? PickCommentViewModel)?.let {
            if (isClearOldData)
                it.clearComments()
            it.addComments(
                reviewComment = reviewComment,
                isHasMore = isHasMoreData
            )
            updateAdapterItem(
                StoreItemType.PICK_COMMENT,
                list = it.itemList
            )
        }
    }

    /**
     * Both ids are optional and are passed straight to the model. The row is found as BOOK with
     * the YouMayAlsoLike cache type.
     */
    fun removeBookFromYouMayAlsoLike(
        categoryId: Int? = null,
        packageId: Int? = null
    ) {
        val model = findBookViewModelByType(CacheType.YouMayAlsoLike)
        model?.let {
            it.removeBook(categoryId, packageId)
            updateAdapterItem(StoreItemType.BOOK, CacheType.YouMayAlsoLike, list = it.itemList)
        }
    }


    /**
     * The recommend row has no model, so the list goes straight to the first RECOMMENT_BOOK entry.
     */
    fun setRecommendItems(items: List<IBaseAdapterItemWithDiffCallback>) {
        updateAdapterItem(StoreItemType.RECOMMENT_BOOK, list = items)
    }

    /**
     * The model is found by the Promotion cache type, while the row is found by the PROMOTION_BOOK
     * item type.
     */
    fun updatePromotionBooks(
        items: List<PromotionBook>,
        isHasMore: Boolean,
        isClearData: Boolean
    ) {
        val model = getBookViewModel(CacheType.Promotion)
        model?.let {
            if (isClearData)
                it.clearBooks()
            it.addPromotionBooks(items, isHasMore)
            updateAdapterItem(StoreItemType.PROMOTION_BOOK, list = it.itemList)
        }
    }

    /**
     * Does nothing when no row has this cache type or its model is not a BookListViewModel.
     */
    fun updatePromotionInfo(
        cacheType: CacheType,
        mapData: HashMap<Int, UserCheckPromotionAPIData.PromotionListByBookId>
    ) {
        getCacheListViewModel(cacheType)?.let { entry ->
            (entry.model as? BookListViewModel)?.let {
                it.applyPromotionInfo(mapData)
                updateAdapterItem(StoreItemType.BOOK, cacheType, list = it.itemList)
            }
        }
    }

    /**
     * When cache is true, the row's cacheCallback is invoked with id 0 after the row is updated.
     */
    fun updateCacheBookItems(
        cacheType: CacheType,
        items: List<Book2>,
        hasMoreData: Boolean,
        isClearData: Boolean,
        cache: Boolean,
        shortcutId: Int
    ) {
        getCacheListViewModel(cacheType, shortcutId)?.let { entry ->
            (entry.model as? BookListViewModel)?.let { model ->
                if (isClearData)
                    model.clearBooks()
                model.addBooks(items, hasMoreData)
                updateAdapterItem(StoreItemType.BOOK, cacheType, shortcutId, model.itemList)
                if (cache)
                    invokeCacheCallback(cacheType, 0)
            }
        }
    }

    /**
     * For a Shortcut cacheType, the entry is resolved by its id. Otherwise it is the first row
     * whose type matches.
     */
    open fun invokeCacheCallback(
        cacheType: CacheType,
        id: Int
    ) {
        getCacheListViewModel(cacheType)?.let {
            (it.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.cacheCallback?.invoke(id)
        }
    }

    /**
     * Silently does nothing when findHorizontalItem finds no row.
     */
    private fun updateAdapterItem(
        level1Type: StoreItemType,
        level2CacheType: CacheType? = null,
        shortcutId: Int? = null,
        list: List<IBaseAdapterItemWithDiffCallback>
    ) {
        findHorizontalItem(level2CacheType, level1Type, shortcutId)?.updateItems(list)
    }

    /**
     * Returns the model of the first entry with this type, or null when there is none or it has no
     * model.
     */
    private fun getModelByType(cacheType: StoreItemType): BaseRecyclerviewAdapterItemViewModel? {
        return cacheList.find { it.type == cacheType }?.model
    }

    private fun getCallbackByType(cacheType: StoreItemType): IBaseAdapterItemWithDiffCallback? {
        return cacheList.find { it.type == cacheType }?.callback
    }

    /**
     * For a Shortcut type, a new entry is assembled from the matching row and model, and null is
     * returned unless both exist. Other types return the first stored entry whose row type
     * matches.
     */
    fun getCacheListViewModel(
        cacheType: CacheType,
        shortcutId: Int = -1
    ): StoreItemEntry? {
        return if (cacheType is CacheType.Shortcut) {
            val listView = findShortcutListView(cacheType.id)
            val model = findShortcutViewModel(cacheType.id)
            if (listView != null && model != null) {
                StoreItemEntry(
                    callback = listView,
                    model = model,
                    type = StoreItemType.SHORT_CUT_BOOK
                )
            } else null
        } else {
            cacheList.find {
                (it.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.type == cacheType
            }
        }
    }

    /**
     * Shortcut types resolve by id, and other types resolve through the row's cache type.
     */
    open fun getBookViewModel(cacheType: CacheType): BookListViewModel? =
        if (cacheType is CacheType.Shortcut) {
            findShortcutViewModel(cacheType.id)
        } else {
            findBookViewModelByType(cacheType)
        }

    /**
     * Matches only ShortcutBookListViewModel models whose shortcutId equals the given id.
     */
    private fun findShortcutViewModel(shortcutId: Int): BookListViewModel? =
        cacheList.find { (it.model as? ShortcutBookListViewModel)?.shortcutId == shortcutId }?.model as? ShortcutBookListViewModel

    private fun findShortcutListView(shortcutId: Int): StoreRecyclerViewHorizontalWithTitleAdapterItem? =
        cacheList.find {
            (it.callback as? StoreShortcutListRecyclerView)?.shortcutId == shortcutId
        }?.callback as? StoreShortcutListRecyclerView

    /**
     * Returns null when the matching entry's model is not a BookListViewModel.
     */
    private fun findBookViewModelByType(type: CacheType): BookListViewModel? {
        return cacheList.find {
            (it.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.type == type
        }?.model as? BookListViewModel
    }

    /**
     * Does nothing when there is no pick-comment model.
     */
    fun showTapToRetry() {
        (getModelByType(StoreItemType.PICK_COMMENT) as? PickCommentViewModel)?.let {
            it.tapToRetryItem.retryVisible.set(true)
        }
    }

    /**
     * Non-shortcut types can return null, but shortcut types never do because getCacheLiveData
     * falls back.
     */
    open fun getLiveData(cacheType: CacheType): LiveData<List<BookData>>? {
        return if (cacheType is CacheType.Shortcut) {
            getCacheLiveData(cacheType.id)
        } else {
            findBookViewModelByType(cacheType)?.bookLiveData
        }
    }

    /**
     * When no shortcut model matches, a new MutableLiveData with no value is returned that is not
     * tied to any model.
     */
    open fun getCacheLiveData(id: Int): LiveData<List<BookData>> {
        return findShortcutViewModel(id)?.bookLiveData ?: MutableLiveData()
    }

    /**
     * Rebuilds the rows from the current cacheList without changing any model data.
     */
    fun reload() {
        initItem()
    }

    companion object {
    }

}
