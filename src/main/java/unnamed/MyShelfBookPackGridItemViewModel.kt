package unnamed

/**
 * A pack's cell in the shelf's grid.
 */
class MyShelfBookPackGridItemViewModel(
    bookId: Int,
    position: Int,
    seriesName: String?,
    seriesId: Int,
    subsId: Int,
    annualScoops: List<Book2>,
    bookThumbnail: String?,
    thumbnailEdition: Int,
    borrowExpiredDate: String?,
    isStartBorrow: Boolean,
    isPromotionBorrow: Boolean,
    isAudio: Boolean
) : MyShelfBookPackItemViewModel(bookId, position, seriesName, seriesId, subsId, annualScoops, bookThumbnail,
    thumbnailEdition, borrowExpiredDate, isStartBorrow, isPromotionBorrow, isAudio)
