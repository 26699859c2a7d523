package unnamed

/**
 * A subscription a book can be bought as.
 */
class Subscription
