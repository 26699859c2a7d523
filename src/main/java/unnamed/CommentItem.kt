package unnamed

/**
 * A picked review as the store's server sends it: its text and writer, and the book it is about.
 */
data class CommentItem(
    val commentId: Int,
    val text: String?,
    val userName: String?,
    val bookId: Int?,
    val bookName: String?,
    val authorName: String?,
    val thumbnailUrl: String?
)
