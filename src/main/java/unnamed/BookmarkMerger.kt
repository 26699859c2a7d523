package unnamed

/**
 * Adds a bookmark to a book's list.
 */
object BookmarkMerger {

    /** [bookmarks] with [added] unless it is there already, by chapter and position. */
    fun merge(bookmarks: List<Bookmark>, added: Bookmark): List<Bookmark> =
        (bookmarks + added).distinct().sortedWith(compareBy({ it.chapterId }, { it.position }))
}
