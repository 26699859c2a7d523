package unnamed

/**
 * The subscription the book came with is over.
 */
object SubscriptionExpired : BookExpired()
