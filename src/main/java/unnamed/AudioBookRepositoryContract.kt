package unnamed

import com.belroto.meb.audiobook.business.AudioBook

/**
 * The audio books of a user: loading one with the chapter and second to resume at, the parts
 * played, and the bookmarks.
 */
interface AudioBookRepositoryContract {

    /** The book [bookId] with the chapter and second to resume at, from the device first. */
    fun loadAudioBook(bookId: Int, user: User, onFail: () -> Unit, onSuccess: (Triple<AudioBook, Int, Int>) -> Unit)

    /** The book [bookId] again from the server, with the chapter and second to resume at. */
    fun refreshAudioBook(bookId: Int, user: User, onFail: () -> Unit, onSuccess: (Triple<AudioBook, Int, Int>) -> Unit)

    /** Records that second [currentSec] of [chapterId] was played; on the server too unless the book is local. */
    fun saveProgress(isLocal: Boolean, user: User, bookId: Int, chapterId: Int, currentSec: Int, onSuccess: () -> Unit, onFail: () -> Unit)

    fun fetchBookmarks(user: User, bookId: Int, onSuccess: (List<Bookmark>) -> Unit, onFail: () -> Unit)

    fun addBookmark(bookId: Int, user: User, chapterId: Int, position: Long, callback: (List<Bookmark>) -> Unit)

    fun deleteBookmark(user: User, bookmark: Bookmark, callback: (List<Bookmark>) -> Unit)

    fun updateBookmarks(bookId: Int, user: User, bookmarks: List<Bookmark>, callback: (List<Bookmark>) -> Unit)
}
