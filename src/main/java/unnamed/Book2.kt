package unnamed

/**
 * A book as the app knows it, from the store, a search or the shelf. Text the server left out is
 * null; numbers and flags start at 0 and false.
 */
open class Book2(var bookId: Int) {
    var itemId = 0
    var bookName: String? = null
    var bookEdition = 0
    var author: String? = null
    var publisherId = 0
    var publisherName: String? = null
    var categoryId = 0
    var categoryName: String? = null
    var seriesId = 0
    var seriesName: String? = null
    var subsId = 0
    var subsName: String? = null
    var hasSubsPackage = false
    var subsPackageArray: List<SubscriptionItem>? = null
    var fileType: String? = null
    var isHasStruct = false
    var thumbnailPath: String? = null
    var thumbnailEdition = 0
    var rating = 0.0
    var ratingCount = 0
    var priceBaht = 0.0
    var priceDollar = 0.0
    var priceCover = 0.0
    var theOneRedeemPrice = 0.0
    var theOnePointCover = 0.0
    var buyAsSubscription = false
    var hallAward = false
    var hallBestSeller = false
    var hallMovie = false
    var flexiblePricingEnable = false
    var flexiblePricingDescription: String? = null
    var adultOnly = false
    var quotaMaxOrderSuccess = 0
    var quotaUsedOrderSuccess = 0
    var promotionPriceBaht = 0.0
    var promotionPriceDollar = 0.0
    var originalPriceBaht = 0.0
    var originalPriceDollar = 0.0
    var promotionEndDate_: String? = null
    var packageBookIdList: List<Int>? = null
    var articleCode: String? = null

    /** Hidden from the lists the user sees. */
    open var isHidden = false
}
