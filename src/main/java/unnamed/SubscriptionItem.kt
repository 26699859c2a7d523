package unnamed

/**
 * One subscription package a book can be bought in, as listed in [Book2.subsPackageArray].
 */
class SubscriptionItem
