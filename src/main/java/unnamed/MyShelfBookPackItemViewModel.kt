package unnamed

/**
 * A shelf cell of a pack: the books of one series or subscription ([annualScoops]) under the
 * series' name and cover, with the reading period of its first book and its badges.
 */
open class MyShelfBookPackItemViewModel(
    bookId: Int,
    position: Int,
    val seriesName: String?,
    val seriesId: Int,
    val subsId: Int,
    val annualScoops: List<Book2>,
    val bookThumbnail: String?,
    val thumbnailEdition: Int,
    val borrowExpiredDate: String?,
    val isStartBorrow: Boolean,
    val isPromotionBorrow: Boolean,
    val isAudio: Boolean
) : MyShelfItemViewModel(bookId, position) {
    private val badges = ShelfBadges()

    fun books(): List<Book2> = annualScoops

    fun badges(): ShelfBadges = badges
}
