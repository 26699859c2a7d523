package unnamed

/**
 * A subscription package a book can be bought in.
 */
typealias Subscription = SubscriptionItem
