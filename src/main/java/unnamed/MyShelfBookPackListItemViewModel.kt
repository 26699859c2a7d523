package unnamed

/**
 * A pack's row in the shelf's list, which also shows the author and publisher.
 */
class MyShelfBookPackListItemViewModel(
    bookId: Int,
    position: Int,
    seriesId: Int,
    subsId: Int,
    annualScoops: List<Book2>,
    seriesName: String?,
    val bookAuthor: String?,
    val bookPublisher: String?,
    bookThumbnail: String?,
    thumbnailEdition: Int,
    borrowExpiredDate: String?,
    isStartBorrow: Boolean,
    isPromotionBorrow: Boolean,
    isAudio: Boolean
) : MyShelfBookPackItemViewModel(bookId, position, seriesName, seriesId, subsId, annualScoops, bookThumbnail,
    thumbnailEdition, borrowExpiredDate, isStartBorrow, isPromotionBorrow, isAudio)
