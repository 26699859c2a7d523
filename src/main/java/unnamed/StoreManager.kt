/*
 * Sends each store request through StoreAPI.call as a named call with a parameter map, a failure
 * callback and a success callback. It turns the server's data into books, cache lists and typed
 * failures for the caller. The user's token is read at each request, so a request made with no
 * user signed in carries a null token. Most loaders wrap their callbacks with live, which records
 * the generation counter when the request starts. stopAll bumps that counter, so answers to
 * earlier requests are dropped. loadBook, buyBooks and checkBookPromotion skip live, so their
 * answers still arrive after stopAll.
 */
package unnamed

import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asFailure
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import com.belroto.meb.dataaccess.webservice.model.mapToBook
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CacheBookList
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.SubCategoryGroupId
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.store.StoreAPI
import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData
import com.belroto.meb.dataaccess.webservice.store.model.UserGetBuffetMemberData
import com.belroto.meb.dataaccess.webservice.store.model.banner.AppPageEnum
import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerItemData
import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerValueEnum
import com.belroto.meb.dataaccess.webservice.store.model.banner.UserGetBannerData
import com.belroto.meb.dataaccess.webservice.store.model.book.CacheBookData
import com.belroto.meb.dataaccess.webservice.store.model.cache.ConditionCacheWithVersionModel
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetCacheItemsData
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetMultipleCacheData
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetSeriesPage2
import com.belroto.meb.dataaccess.webservice.store.model.cache.mapToPromotionBooks
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The price [Book] is charged at: the price it is bought for, or its baht price where none is set. */
val Book.chargedPrice: Double get() = if (buyingPrice > 0) buyingPrice else priceBaht

/**
 * Loads the store's pages for the signed-in user, and orders books, from the server through
 * [StoreAPI]. [stopAll] drops the answers of the page requests made before it.
 */
class StoreManager(
        val userManager: IUserManager,
        val myCloudManager: MyCloudManager,
        val bookManager: BookManager,
        val storeDataSource: StoreDataSource
) : IStoreManager {

    /** A book is owned when it is on the user's shelf. */
    override fun isOwned(bookId: Int): Boolean = bookManager.hasBook(bookId)

    /**
     * Counts stopAll calls; volatile so that a callback running on another thread sees the latest
     * count when it compares.
     */
    @Volatile
    private var generation = 0

    /**
     * Read anew at each request from the current user; null when no one is signed in, and then the
     * parameter map holds a null token.
     */
    private val token: String?
        get() = userManager.currentUser?.token

    /** [block] as it runs only while no [stopAll] came after the request. */
    private fun <T> live(block: (T) -> Unit): (T) -> Unit {
        // Taken when live is called, which each loader does before its request starts, not when
        // the answer comes back.
        val since = generation
        // Example: a request starts at generation 2 and stopAll then makes it 3, so the answer's
        // callback does nothing.
        return { if (since == generation) block(it) }
    }

    override fun stopAll() {
        generation++
    }

    override fun loadBanners(
        appPageEnum: AppPageEnum,
        value: BannerValueEnum,
        onSuccess: (AppPageEnum, List<BannerItemData>, BannerValueEnum, List<BannerItemData>) -> Unit,
        onFail: (Int?, String, Throwable?) -> Unit
    ) {
        // The failure's three values travel as one Triple because live wraps one-argument
        // callbacks only.
        val fail = live<Triple<Int?, String, Throwable?>> { onFail(it.first, it.second, it.third) }
        // Missing banner or mini banner lists reach onSuccess as empty lists; the page and value
        // are handed back as they were asked for.
        StoreAPI.call<UserGetBannerData>(
            "userGetBanner", mapOf("appPage" to appPageEnum.name, "value" to value.name, "token" to token),
            { code, description, e -> fail(Triple(code, description, e)) },
            live { onSuccess(appPageEnum, it.bannerList.orEmpty(), value, it.miniBannerList.orEmpty()) }
        )
    }

    override fun loadMultipleCache(
        contentType: ContentType,
        cacheId: CacheIdType,
        conditionCaches: List<ConditionCacheWithVersionModel>,
        categoryGroupId: Int,
        categoryId: Int?,
        autoLoad: Boolean,
        onSuccess: (Date?, List<CacheBookList>, List<SubCategoryGroupId>?, Int?) -> Unit,
        onFail: (GetMultipleCacheFail) -> Unit,
        onShortcutSuccess: (List<CategoryShortcut>, List<ShortcutCache>, Int) -> Unit,
        onShortcutFail: (Int?, String, Throwable?) -> Unit,
        onError: (Throwable) -> Unit
    ) = loadCacheMultiple(contentType, cacheId, conditionCaches, categoryId, { date, caches, subList, pageId ->
        onSuccess(date, caches, subList, pageId)
        // Shortcuts load only after the cache request succeeds, and only with autoLoad. A failed
        // or empty cache load, or an error while mapping, starts no shortcut request, and
        // onSuccess always runs before the shortcut request starts.
        if (autoLoad) {
            getPersonalizeManager().loadShortcuts(categoryGroupId, autoLoad, onShortcutFail, onShortcutSuccess)
        }
    }, onFail, onError)

    override fun loadCacheMultiple(
        contentType: ContentType,
        cacheId: CacheIdType,
        conditionCaches: List<ConditionCacheWithVersionModel>,
        categoryId: Int?,
        onSuccess: (Date?, List<CacheBookList>, List<SubCategoryGroupId>?, Int?) -> Unit,
        onFail: (GetMultipleCacheFail) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Both paths are held back after stopAll. This includes the empty-data failure and a
        // mapping error, since those are raised inside the live success callback.
        val fail = live(onFail)
        StoreAPI.call<UserGetMultipleCacheData>(
            "userGetMultipleCache",
            mapOf(
                "contentType" to contentType.value, "cacheId" to cacheId.name, "categoryId" to categoryId,
                "conditionCaches" to conditionCaches, "token" to token
            ),
            { code, description, e -> fail(multipleCacheFail(code, description, e)) },
            live { data ->
                val caches = data.cacheList.orEmpty()
                // An answer with no cache lists counts as a failure, so onSuccess always gets at
                // least one list.
                if (caches.isEmpty()) {
                    onFail(GetMultipleCacheEmptyData)
                } else {
                    // A throw while mapping any list goes to onError instead of onFail, and then
                    // none of the lists reach onSuccess.
                    runCatching { caches.map { it.toCacheBookList(data.serverDateTime) } }
                        .fold({ onSuccess(data.serverDateTime, it, data.subCategoryGroupList, data.pageId) }, onError)
                }
            }
        )
    }

    /**
     * Picks the failure by the exception first, and by the code only when no exception case
     * matches.
     */
    private fun multipleCacheFail(code: Int?, description: String, e: Throwable?): GetMultipleCacheFail = when {
        // Checked before IOException because SocketTimeoutException is one; in the other order
        // every timeout would be reported as an internet failure.
        e is SocketTimeoutException -> GetMultipleCacheTimeout
        e is IOException -> GetMultipleCacheInternetFail
        // Gson's JsonParseException is a runtime exception, not an IOException, so it lands here
        // rather than on the line above.
        e is JsonParseException -> GetMultipleCacheInvalidData
        // Example: e null with code 500 gives GetMultipleCacheErrorResponse(500, description),
        // while e null with code 0 or null gives GetMultipleCacheServerFail.
        code == null || code == 0 -> GetMultipleCacheServerFail
        else -> GetMultipleCacheErrorResponse(code, description)
    }

    /**
     * A list with no resultPerPage pages by PageCacheModel.PAGE_SIZE. Missing book or promotion
     * lists become empty, and promotions are read against the server's date.
     */
    private fun UserGetMultipleCacheData.CacheList.toCacheBookList(serverDate: Date?) = CacheBookList(
        condition, version, firstSortKey, lastSortKey, resultPerPage ?: PageCacheModel.PAGE_SIZE,
        bookList.orEmpty().map { it.mapToBook() }, promotionList.orEmpty().mapToPromotionBooks(serverDate)
    )

    override fun loadCacheItems(
        cacheId: CacheIdType,
        condition: CacheCondition,
        value: CacheValue,
        contentType: ContentType,
        pagingRequest: PagingRequest,
        page: Int,
        resultPerPage: Int,
        subCategoryIds: List<String>,
        onFail: (CacheItemsFail) -> Unit,
        onSuccess: (List<Book>, Int, String?, String?, String?) -> Unit
    ) {
        // An IOException becomes CacheItemsInternetFail; any other failure, a parse error
        // included, becomes a server failure carrying the code and description.
        val fail = live(onFail)
        StoreAPI.call<UserGetCacheItemsData>(
            "userGetCacheItems",
            mapOf(
                "cacheId" to cacheId.name, "condition" to condition.data, "value" to value.value,
                "contentType" to contentType.value, "paging" to pagingRequest, "page" to page,
                "resultPerPage" to resultPerPage, "subCategoryIds" to subCategoryIds, "token" to token
            ),
            { code, description, e -> fail(if (e is IOException) CacheItemsInternetFail else CacheItemsFail.Server(code, description)) },
            live { data ->
                val books = data.bookList.orEmpty().map { it.mapToBook() }
                // An empty page is a failure, not a success with no books. The total falls back to
                // the number of books returned: 12 books with no total give 12.
                if (books.isEmpty()) onFail(CacheItemsEmptyFail)
                else onSuccess(books, data.total ?: books.size, data.firstSortKey, data.lastSortKey, data.version)
            }
        )
    }

    /**
     * Answers through one Result. An IOException gives InternetFail, any other failure gives
     * ServerFail with its code and description, and an empty series list gives EmptyItemFail.
     */
    override fun loadSeries(
        cacheId: CacheIdType,
        value: CacheValue,
        condition: CacheCondition,
        page: Int,
        resultPerPage: Int,
        pagingRequest: PagingRequest,
        onResult: (Result<UserGetSeriesPage2.Fail, UserGetSeriesPage2>) -> Unit
    ) {
        // Both callbacks go through this one live wrapper, so stopAll drops failures and successes
        // alike.
        val result = live(onResult)
        StoreAPI.call<UserGetSeriesPage2>(
            "userGetSeriesPage",
            mapOf(
                "cacheId" to cacheId.name, "condition" to condition.data, "value" to value.value,
                "paging" to pagingRequest, "page" to page, "resultPerPage" to resultPerPage, "token" to token
            ),
            { code, description, e ->
                result((if (e is IOException) UserGetSeriesPage2.Fail.InternetFail else UserGetSeriesPage2.Fail.ServerFail(code, description)).asFailure())
            },
            { result(if (it.seriesList.isEmpty()) UserGetSeriesPage2.Fail.EmptyItemFail.asFailure() else it.asSuccess()) }
        )
    }

    override suspend fun checkBookPromotion(list: List<PromotionBookModel>): Result<String, List<PromotionBookModel>> {
        // An empty list is a success at once, and no request is sent.
        if (list.isEmpty()) return list.asSuccess()
        // Suspends until one of StoreAPI's callbacks resumes it. The book ids of every model go in
        // one request, and neither callback goes through live, so the answer arrives even after
        // stopAll.
        return suspendCoroutine { continuation ->
            StoreAPI.call<UserCheckPromotionAPIData>(
                "userCheckPromotion", mapOf("bookIds" to list.flatMap { it.bookIds }, "token" to token),
                { _, description, _ -> continuation.resume(description.asFailure()) }
            ) { data ->
                val promotions = data.promotionList.orEmpty()
                // Each model is copied with the promotions whose bookId, read as a number, is one
                // of its own ids. A promotion whose bookId is not a number matches no model, and
                // models sharing an id each get that promotion.
                continuation.resume(list.map { model ->
                    model.copy(promotions = promotions.filter { it.bookId?.toIntOrNull() in model.bookIds })
                }.asSuccess())
            }
        }
    }

    /**
     * Not wrapped in live, so its answer arrives even after stopAll; failures pass through with
     * their code, description and exception.
     */
    override fun loadBook(bookId: Int, onFail: (Int?, String, Throwable?) -> Unit, onSuccess: (Book) -> Unit) =
        StoreAPI.call<CacheBookData>("userGetBook", mapOf("bookId" to bookId, "token" to token), onFail) { onSuccess(it.mapToBook()) }

    override fun loadBuffetMember(onResult: (Result<String, UserGetBuffetMemberData>) -> Unit) {
        // Failures keep only the server's description; the code and exception are dropped.
        val result = live(onResult)
        StoreAPI.call<UserGetBuffetMemberData>(
            "userGetBuffetMember", mapOf("token" to token), { _, description, _ -> result(description.asFailure()) }
        ) { result(it.asSuccess()) }
    }

    override fun loadPopularBooks(bookType: BookType, page: Int, resultPerPage: Int, onResult: (Result<String, Pair<List<Book>, Int>>) -> Unit) {
        val result = live(onResult)
        // Unlike loadCacheItems, a missing total gives 0, and an empty book list is still a
        // success.
        StoreAPI.call<UserGetCacheItemsData>(
            "userGetBuffetPopularBooks",
            mapOf("bookType" to bookType.data, "page" to page, "resultPerPage" to resultPerPage, "token" to token),
            { _, description, _ -> result(description.asFailure()) }
        ) { data -> result((data.bookList.orEmpty().map { it.mapToBook() } to (data.total ?: 0)).asSuccess()) }
    }

    /**
     * Each item is charged its chargedPrice: a book with buyingPrice 79 sends 79, and one with
     * buyingPrice 0 and priceBaht 99 sends 99. stopAll does not hold back its answer, since
     * nothing here goes through live.
     */
    override fun buyBooks(books: List<Book>, payment: String, isBundle: Boolean, onFail: (Int?, String) -> Unit, onSuccess: () -> Unit) =
        StoreAPI.call<JsonObject>(
            "userBuyBooks",
            mapOf(
                "token" to token, "payment" to payment, "isBundle" to isBundle,
                "items" to books.map { mapOf("bookId" to it.bookId, "subsPackageId" to it.subsPackageId, "price" to it.chargedPrice) }
            ),
            { code, description, _ -> onFail(code, description) }
        ) { onSuccess() }
}
