package unnamed

import java.util.Date

/**
 * One benefit of a promotion. type tells which fields hold it: 1 a discount price, 2 a free book,
 * 3 a reward, 4 a price in points, 5 a limit date.
 */
class PromotionBenefit(
    val type: Int,
    val promotionPriceBaht: Double = 0.0,
    val promotionPriceDollar: Double = 0.0,
    val originalPriceBaht: Double = 0.0,
    val originalPriceDollar: Double = 0.0,
    val book: Book2? = null,
    val rewardTypeToGetFree: String = "",
    val rewardAmountToGetFree: Int = 0,
    val rewardUnitToGetFree: String = "",
    val theOneRedeemPrice: Double = 0.0,
    val theOnePointCover: Double = 0.0,
    val limitDate: Date? = null
)
