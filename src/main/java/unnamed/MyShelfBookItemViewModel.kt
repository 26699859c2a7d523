package unnamed

import androidx.databinding.ObservableField

/**
 * A shelf cell of one book: its cover (the cached file [bookFolder], or [bookThumbnail] of
 * [thumbnailEdition]), its issue number in a series (-1 when not shown), its reading period, its
 * badges and its state.
 */
open class MyShelfBookItemViewModel(
    bookId: Int,
    position: Int,
    val bookName: String?,
    val bookFolder: String,
    val bookThumbnail: String?,
    val thumbnailEdition: Int,
    val seriesIssueSequence: Int,
    val borrowExpiredDate: String?,
    val isStartBorrow: Boolean,
    val isPromotionBorrow: Boolean,
    val isAudio: Boolean
) : MyShelfItemViewModel(bookId, position) {
    private val badges = ShelfBadges()
    private val state = ObservableField<BookState>()

    fun badges(): ShelfBadges = badges

    fun state(): ObservableField<BookState> = state
}
