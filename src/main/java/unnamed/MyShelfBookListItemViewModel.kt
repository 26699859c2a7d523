package unnamed

/**
 * A book's row in the shelf's list, which also shows its author and publisher.
 */
class MyShelfBookListItemViewModel(
    bookId: Int,
    position: Int,
    bookName: String?,
    val bookAuthor: String?,
    val bookPublisher: String?,
    bookFolder: String,
    bookThumbnail: String?,
    thumbnailEdition: Int,
    seriesIssueSequence: Int,
    borrowExpiredDate: String?,
    isStartBorrow: Boolean,
    isPromotionBorrow: Boolean,
    isAudio: Boolean
) : MyShelfBookItemViewModel(bookId, position, bookName, bookFolder, bookThumbnail, thumbnailEdition,
    seriesIssueSequence, borrowExpiredDate, isStartBorrow, isPromotionBorrow, isAudio)
