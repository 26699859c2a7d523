package unnamed

/**
 * A user's mark in an audio book: the book [id], the chapter and the position in it.
 */
data class Bookmark(val userName: String, val id: Int, val chapterId: Int, val position: Long)
