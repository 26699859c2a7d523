/*
 * Every method returns Unit, so the view reports nothing back through this interface, and the
 * presenter alone decides what is shown and when. Book rows are addressed by a CacheType, so one
 * section can be filled, given promotions or marked failed without touching the others. Page-wide
 * states, navigation and the buying dialogs each have calls of their own.
 */
package unnamed

import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.SubCategoryGroupId
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData
import com.belroto.meb.store.bookdetail.BookDetailInitialData

/**
 * A store tab's screen, as its presenter drives it: the rows it shows, the states of the page, the
 * screens a tap opens, and the dialogs of buying a book.
 */
interface StoreView {
    fun showBanners(banners: List<BannerViewModel>)
    fun showMiniBanners(miniBanners: List<MiniBannerModel>)
    fun showBannerError()
    fun retryBanner()
    fun showComments(comments: List<ReviewComment>, hasMore: Boolean, isFirstPage: Boolean)
    fun showCommentError()
    fun hideCommentError()
    /**
     * Only cacheType, books and hasMore are required. A call that leaves out the rest passes
     * isClear = false, cache = false and id = -1.
     */
    fun showBooks(cacheType: CacheType, books: List<Book>, hasMore: Boolean, isClear: Boolean = false, cache: Boolean = false, id: Int = -1)
    fun showPromotion(books: List<PromotionBook>, hasMore: Boolean, isClear: Boolean)
    fun showPromotionBooks(cacheType: CacheType, promotions: HashMap<Int, UserCheckPromotionAPIData.PromotionListByBookId>)
    /**
     * Takes the CacheType that showBooks was given for that section. Failures of the whole page go
     * through showNoInternet, showEmptyPage or showLoadError instead.
     */
    fun showBookSectionError(cacheType: CacheType)
    /**
     * Any of the three tiles may be null.
     */
    fun showTopPaidSection(topPaid: SuggestCategoryViewModel?, hallOfFame: SuggestCategoryViewModel?, recommend: SuggestCategoryViewModel?)
    fun showShortcuts(shortcuts: List<ShortcutCache>)
    fun showEmptyShortcuts()
    fun showCategoryShortcutList(categories: List<ShortcutCategory>)
    fun showCategoryShortcut()
    fun setHasMore(hasMore: Boolean)
    fun showRefresh()
    fun retryAll()
    fun hideLoading()
    fun showNoInternet()
    fun showEmptyPage()
    fun showLoadError()
    fun ignoreBook(book: BookActionModel, position: Int, cell: BookCellModel)
    fun openBookCell(book: BookCellModel, pageCache: PageCacheModel, hasMore: Boolean)
    fun openBookDetail(data: BookDetailInitialData)
    fun dismissDetail()
    fun openBook(bookId: Int, hasMore: Boolean)
    fun openItem(item: ItemViewModel)
    /**
     * Hands over the cache value with its id and condition, plus hasMore, so the opened section
     * knows whether more items remain than those passed.
     */
    fun openSection(value: CacheValue, cacheId: CacheIdType, title: String, condition: CacheCondition, hasMore: Boolean, sectionType: SectionType, contentType: ContentType)
    fun openCategory(value: CacheValue, cacheId: CacheIdType, title: String)
    fun openCategoryGroupId(value: CacheValue, cacheId: CacheIdType, title: String, categoryId: String)
    fun openCategoryGroup(categoryGroupId: CategoryGroupId)
    fun openBookList(title: String, listId: Int)
    fun openSeries(seriesId: Int, title: String)
    fun openAuthor(author: String)
    fun openWebsite(url: String)
    fun openWebView(url: String, isExternal: Boolean, bannerName: String)
    fun openPersonalize(categoryGroupId: CategoryGroupId, subCategoryGroupIds: ArrayList<SubCategoryGroupId>)
    fun openEditShortcut(categoryGroupId: CategoryGroupId)
    fun showAgeConfirm(book: Book)
    fun showFlexiblePrice(choice: PriceButtonViewModel)
    fun showAddedToCart(book: Book)
    /**
     * openCart and showCheckout take the same books and their total.
     */
    fun openCart(books: List<Book>, total: Double)
    fun showCheckout(books: List<Book>, total: Double)
    fun dismissBuyDialog()
    fun refreshBookStates()
    fun showBuyMessage(message: Int)
    fun openReader(book: Book, isSample: Boolean)
}
