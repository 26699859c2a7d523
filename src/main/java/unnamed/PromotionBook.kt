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

    /** The store tab's clock, in milliseconds, that the time left of the promotion is counted on. */
    var countTimer: ObservableValue<Long>? = null
    var countStartDate: Date? = null
}

/**
 * The books as the promotion row shows them: on the tab's clock, started at [countStartDate].
 */
fun List<PromotionBook>.toPromotionViewModels(countTimer: ObservableValue<Long>?, countStartDate: Date?, hasMore: Boolean) =
    onEach {
        it.countTimer = countTimer
        it.countStartDate = countStartDate
    }
