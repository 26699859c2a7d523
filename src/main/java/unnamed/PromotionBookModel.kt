package unnamed

import com.belroto.meb.dataaccess.webservice.store.model.UserCheckPromotionAPIData

/**
 * The books of one row whose promotions are to be checked, and, once checked, their promotions.
 */
data class PromotionBookModel(
    val cacheType: CacheType,
    val bookIds: List<Int>,
    val promotions: List<UserCheckPromotionAPIData.PromotionListByBookId> = emptyList()
)
