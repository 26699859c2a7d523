package unnamed

/**
 * A book of the user's that has no genre tags yet; [seriesId] is 0 or less for a book of no series.
 */
data class UnassignedBookItem(
    val bookId: Int,
    val categoryId: Int,
    val title: String,
    val seriesId: Int
)
