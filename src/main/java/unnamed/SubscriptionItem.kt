package unnamed

/**
 * One subscription package a book can be bought in, as listed in [Book2.subsPackageArray].
 */
class SubscriptionItem {
    var subsPackageId = 0
    var subsIssueNum = 0
    var priceBaht = 0.0
    var priceDollar = 0.0
    var priceFull = 0.0

    /** The package as the cart stores it. */
    fun toSubscriptionPackage() = SubscriptionPackage(subsPackageId, subsIssueNum, priceBaht, priceDollar, priceFull)
}
