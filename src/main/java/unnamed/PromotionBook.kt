package unnamed

import java.util.Date

/**
 * A book on promotion, with the promotion's terms, the store items it sells and its benefits.
 */
class PromotionBook(
    bookId: Int,
    val promotionId: Int,
    val promotionName: String,
    val promotionLevel: Int,
    val appId: String,
    val salePlatform: String
) : Book2(bookId) {
    var promotionStartDate: Date? = null
    var promotionEndDate: Date? = null
    var serverDateTime: Date? = null
    var storeItems: List<StoreItem>? = null
    var promotionBenefitList: List<PromotionBenefit>? = null
    var hasDiscountBenefit = false
    var hasFreeBookBenefit = false
    var hasRewardBenefit = false
    var hasTheOneBenefit = false
    var hasLimitDateBenefit = false
}
