package unnamed

/**
 * A book's cell in the shelf's grid.
 */
class MyShelfBookGridItemViewModel(
    bookId: Int,
    position: Int,
    bookName: String?,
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
