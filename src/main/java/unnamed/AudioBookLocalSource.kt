package unnamed

import android.content.Context

/**
 * Audio books' data kept on the device: the listening position of each user's books, in the
 * audio_progress table.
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

    /** Stores the position of [bookId]: [chapter], second [sec], played at [time]. */
    fun saveProgress(userName: String, token: String?, bookId: Int, chapter: Int, sec: Int, time: Long, onSuccess: () -> Unit, onFail: () -> Unit) {
        try {
            DatabaseUtil.write {
                execSQL("INSERT OR REPLACE INTO audio_progress (user_name, book_id, chapter_id, current_sec, last_open_time) VALUES (?, ?, ?, ?, ?)",
                    arrayOf<Any>(userName, bookId, chapter, sec, time))
            }
            onSuccess()
        } catch (e: android.database.SQLException) {
            AppLog.error("saveProgress failed: $e")
            onFail()
        }
    }
}
