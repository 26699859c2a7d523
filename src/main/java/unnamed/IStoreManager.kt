package unnamed

import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CacheBookList
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.SubCategoryGroupId
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.store.model.UserGetBuffetMemberData
import com.belroto.meb.dataaccess.webservice.store.model.banner.AppPageEnum
import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerItemData
import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerValueEnum
import com.belroto.meb.dataaccess.webservice.store.model.cache.ConditionCacheWithVersionModel
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetSeriesPage2
import java.util.Date

/**
 * Loads the store's pages, banners, series and promotions, orders books, and knows which books the
 * user owns.
 */
interface IStoreManager : LibraryOwnership {

    /** A page's banners and mini banners, with the page they were asked for. */
    fun loadBanners(
        appPageEnum: AppPageEnum,
        value: BannerValueEnum,
        onSuccess: (AppPageEnum, List<BannerItemData>, BannerValueEnum, List<BannerItemData>) -> Unit,
        onFail: (Int?, String, Throwable?) -> Unit
    )

    /**
     * A page's rows (with the server's time, the page's sub-groups and its id), then, with
     * [autoLoad], the user's shortcuts on [categoryGroupId]. [onError] gets an answer whose books
     * can't be made.
     */
    fun loadMultipleCache(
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
    )

    /** A page's rows, of the category group [categoryId] (null for the whole store). */
    fun loadCacheMultiple(
        contentType: ContentType,
        cacheId: CacheIdType,
        conditionCaches: List<ConditionCacheWithVersionModel>,
        categoryId: Int?,
        onSuccess: (Date?, List<CacheBookList>, List<SubCategoryGroupId>?, Int?) -> Unit,
        onFail: (GetMultipleCacheFail) -> Unit,
        onError: (Throwable) -> Unit = {}
    )

    /** One page of a row: its books, the cache's size, sort keys and version. */
    fun loadCacheItems(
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
    )

    /** One page of a series row. */
    fun loadSeries(
        cacheId: CacheIdType,
        value: CacheValue,
        condition: CacheCondition,
        page: Int,
        resultPerPage: Int,
        pagingRequest: PagingRequest,
        onResult: (Result<UserGetSeriesPage2.Fail, UserGetSeriesPage2>) -> Unit
    )

    /** Each row's books with their promotions as they stand now, or the failure's description. */
    suspend fun checkBookPromotion(list: List<PromotionBookModel>): Result<String, List<PromotionBookModel>>

    /** A book as the store has it now. */
    fun loadBook(bookId: Int, onFail: (Int?, String, Throwable?) -> Unit, onSuccess: (Book) -> Unit)

    /** The user's buffet membership, or the failure's description. */
    fun loadBuffetMember(onResult: (Result<String, UserGetBuffetMemberData>) -> Unit)

    /** Page [page] of the buffet's most read books of [bookType] and how many it has, or the failure's description. */
    fun loadPopularBooks(bookType: BookType, page: Int, resultPerPage: Int, onResult: (Result<String, Pair<List<Book>, Int>>) -> Unit)

    /** Drops the answers of every request made so far. */
    fun stopAll()

    /** Orders [books] for the user, paid by [payment]; the store puts them on the user's shelf. */
    fun buyBooks(books: List<Book>, payment: String, isBundle: Boolean, onFail: (Int?, String) -> Unit, onSuccess: () -> Unit)
}
