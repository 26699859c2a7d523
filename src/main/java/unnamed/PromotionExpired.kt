package unnamed

/**
 * The free reading of a promotion is over.
 */
object PromotionExpired : BookExpired()
