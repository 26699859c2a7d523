package unnamed

import com.belroto.meb.audiobook.business.AudioBook
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse

/**
 * Makes an [AudioBook] of a download start's answer.
 */
object AudioBookMapper {

    /** The audio book [bookId] of [model], its chapters in their order, for [user] on the device [deviceId]. */
    fun map(model: BookDownloadStartMebResponse, bookId: Int, deviceId: String, user: User, isLocal: Boolean): AudioBook =
        AudioBook(
            bookId,
            model.book_name,
            model.audio_chapter_list.orEmpty().sortedBy { it.sequence_no }.map { AudioChapter(it.chapter_id, it.duration, it.sequence_no) },
            user.username,
            deviceId,
            isLocal
        )
}
