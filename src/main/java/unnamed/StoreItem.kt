package unnamed

/**
 * An item the store sells, a book or a subscription issue, as the promotion cache lists it.
 */
class StoreItem(val itemId: Int, val itemType: String) {
    var itemName = ""
    var author = ""
    var publisher = ""
    var userIdPublisher = 0
    var categoryId = 0
    var categoryName = ""
    var coverBookId = 0
    var subsId = 0
    var subsName = ""
    var subsIssueNum = 0
    var hasSubsPackage = false
    var fileType = ""
    var isHasStruct = false
    var isNotSellInApple = false
    var thumbnailPath = ""
    var thumbnailEdition = 0
    var rating = 0.0
    var ratingCount = 0
    var priceCover = 0.0
    var priceBaht = 0.0
    var priceDollar = 0.0
    var itemT1cPrice = 0.0
    var articleCode = ""
    var categoryCode = ""
    var publisherCode = ""
    var authorCode = ""
    var isHallMovie = false
    var isHallAward = false
    var isHallBestseller = false
}

/**
 * The item as a book: its cover book id becomes the book id and its item id stays as itemId.
 */
fun StoreItem.toBook2(): Book2 = Book2(coverBookId).also {
    it.itemId = itemId
    it.bookName = itemName
    it.author = author
    it.publisherName = publisher
    it.publisherId = userIdPublisher
    it.categoryId = categoryId
    it.categoryName = categoryName
    it.subsId = subsId
    it.subsName = subsName
    it.hasSubsPackage = hasSubsPackage
    it.fileType = fileType
    it.isHasStruct = isHasStruct
    it.thumbnailPath = thumbnailPath
    it.thumbnailEdition = thumbnailEdition
    it.rating = rating
    it.ratingCount = ratingCount
    it.priceCover = priceCover
    it.priceBaht = priceBaht
    it.priceDollar = priceDollar
    it.theOneRedeemPrice = itemT1cPrice
    it.articleCode = articleCode
    it.hallMovie = isHallMovie
    it.hallAward = isHallAward
    it.hallBestSeller = isHallBestseller
}
