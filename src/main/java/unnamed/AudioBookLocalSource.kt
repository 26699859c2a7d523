package unnamed

import android.content.Context
import com.belroto.meb.asynctask.webservice.ResponseStatus
import com.belroto.meb.audiobook.business.AudioBook
import com.belroto.meb.dataaccess.webservice.mybook.model.AudioChapterListBookDownloadStartMebResponse
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse
import com.google.gson.reflect.TypeToken

/**
 * Audio books' data kept on the device, per user: the listening position of each book (the
 * audio_progress table), the audio books loaded (audio_books: name, chapters, and whether the book
 * is local, so its positions stay on the device) and the bookmarks (audio_bookmarks; a deleted one
 * is only marked). The positions are kept under the user's name.
 */
class AudioBookLocalSource(val context: Context) {

    /** The stored position of [bookId], or null. */
    fun getProgress(userName: String, bookId: Int): AudioProgress? = DatabaseUtil.read {
        rawQuery("SELECT chapter_id, current_sec, last_open_time FROM audio_progress WHERE user_name = ? AND book_id = ?",
            arrayOf(userName, bookId.toString())).use {
            if (it.moveToFirst()) AudioProgress(it.getInt(0), it.getInt(1), it.getLong(2)) else null
        }
    }

    /** Hands the stored (chapter, second, last played time) of [bookId] to [onSuccess], or calls [onFail] when none is stored. */
    fun fetchProgress(userName: String, token: String?, bookId: Int, onSuccess: (Int, Int, Long) -> Unit, onFail: () -> Unit) {
        val progress = getProgress(userName, bookId)
        if (progress != null) onSuccess(progress.currentChapter, progress.currentSec, progress.lastOpenTime) else onFail()
    }

    /** Stores the position of [bookId]: [chapterId], second [currentSec], played at [timeStamp]. */
    fun saveProgress(userName: String, token: String?, bookId: Int, chapterId: Int, currentSec: Int, timeStamp: Long, onSuccess: () -> Unit, onFail: () -> Unit) =
        write(onSuccess, onFail) {
            execSQL("INSERT OR REPLACE INTO audio_progress (user_name, book_id, chapter_id, current_sec, last_open_time) VALUES (?, ?, ?, ?, ?)",
                arrayOf<Any>(userName, bookId, chapterId, currentSec, timeStamp))
        }

    /** Hands to [onSuccess] whether the stored audio book [bookId] is local, or calls [onFail] when none is stored. */
    fun fetchAudioBook(bookId: Int, user: User, onFail: () -> Unit, onSuccess: (Boolean) -> Unit) {
        val isLocal = DatabaseUtil.read {
            rawQuery("SELECT is_local FROM audio_books WHERE user_name = ? AND book_id = ?", arrayOf(user.username, bookId.toString()))
                .use { if (it.moveToFirst()) it.getInt(0) == 1 else null }
        }
        if (isLocal != null) onSuccess(isLocal) else onFail()
    }

    /**
     * The stored audio book [bookId] as a download start's answer (its name and chapters; no keys
     * or paths are kept), with the book made of it; [onFail] when none with chapters is stored.
     */
    fun downloadAudioBook(
        bookId: Int,
        user: User,
        deviceId: String,
        isLocal: Boolean,
        onFail: () -> Unit,
        onSuccess: (Pair<BookDownloadStartMebResponse, AudioBook>) -> Unit
    ) {
        val stored = DatabaseUtil.read {
            rawQuery("SELECT book_name, chapters FROM audio_books WHERE user_name = ? AND book_id = ?", arrayOf(user.username, bookId.toString()))
                .use { if (it.moveToFirst()) it.getString(0) to it.getString(1) else null }
        }
        val chapters = stored?.second?.let {
            JsonUtil.fromJson<List<AudioChapterListBookDownloadStartMebResponse>>(it, object : TypeToken<List<AudioChapterListBookDownloadStartMebResponse>>() {}.type)
        }
        if (chapters.isNullOrEmpty()) {
            onFail()
            return
        }
        val response = BookDownloadStartMebResponse(ResponseStatus(true, 0, "OK", ""), "", null, "", null, null, null, 0, 0, null,
            chapters, null, null, stored.first, null, null, null, null, null, null, null, null, null, null)
        onSuccess(response to AudioBookMapper.map(response, bookId, deviceId, user, isLocal))
    }

    /** Stores [audioBook] for [user], replacing what was stored of it. */
    fun saveAudioBook(user: User, audioBook: AudioBook, onSuccess: () -> Unit, onFail: () -> Unit) = write(onSuccess, onFail) {
        val chapters = audioBook.chapters.map { AudioChapterListBookDownloadStartMebResponse(it.id, it.duration, it.sequenceNo) }
        execSQL("INSERT OR REPLACE INTO audio_books (user_name, book_id, book_name, is_local, chapters) VALUES (?, ?, ?, ?, ?)",
            arrayOf<Any?>(user.username, audioBook.bookId, audioBook.title, if (audioBook.isLocal) 1 else 0, JsonUtil.toJson(chapters)))
    }

    /** The user's bookmarks of [bookId] not marked deleted, by chapter and position. */
    fun fetchBookmarks(userName: String, bookId: Int, onSuccess: (List<Bookmark>) -> Unit, onFail: () -> Unit) {
        val bookmarks = try {
            DatabaseUtil.read {
                rawQuery("SELECT chapter_id, position FROM audio_bookmarks WHERE user_name = ? AND book_id = ? AND is_deleted = 0" +
                    " ORDER BY chapter_id, position", arrayOf(userName, bookId.toString())).use {
                    generateSequence { if (it.moveToNext()) Bookmark(userName, bookId, it.getInt(0), it.getLong(1)) else null }.toList()
                }
            }
        } catch (e: android.database.SQLException) {
            AppLog.error("fetchBookmarks failed: $e")
            null
        }
        if (bookmarks != null) onSuccess(bookmarks) else onFail()
    }

    /** Stores [bookmarks] of [bookId] beside the user's others; one marked deleted is live again. */
    fun saveBookmarks(bookId: Int, userName: String, bookmarks: List<Bookmark>, onDone: () -> Unit) = write(onDone, {}) {
        bookmarks.forEach {
            execSQL("INSERT OR REPLACE INTO audio_bookmarks (user_name, book_id, chapter_id, position, is_deleted) VALUES (?, ?, ?, ?, 0)",
                arrayOf<Any>(userName, bookId, it.chapterId, it.position))
        }
    }

    /** Marks [bookmark] deleted. */
    fun markBookmarkForDeletion(bookmark: Bookmark, onDone: () -> Unit) = write(onDone, {}) {
        execSQL("UPDATE audio_bookmarks SET is_deleted = 1 WHERE user_name = ? AND book_id = ? AND chapter_id = ? AND position = ?",
            arrayOf<Any>(bookmark.userName, bookmark.id, bookmark.chapterId, bookmark.position))
    }

    private fun write(onSuccess: () -> Unit, onFail: () -> Unit, block: android.database.sqlite.SQLiteDatabase.() -> Unit) {
        try {
            DatabaseUtil.write(block)
        } catch (e: android.database.SQLException) {
            AppLog.error("audio book write failed: $e")
            onFail()
            return
        }
        onSuccess()
    }
}
