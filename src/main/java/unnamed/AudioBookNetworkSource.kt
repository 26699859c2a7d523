package unnamed

import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.asynctask.webservice.BaseCallback
import com.belroto.meb.asynctask.webservice.ResponseBody
import com.belroto.meb.asynctask.webservice.StatusOnlyResponse
import com.belroto.meb.audiobook.business.AudioBook
import com.belroto.meb.dataaccess.webservice.audiobook.model.AudioProgressData
import com.belroto.meb.dataaccess.webservice.mybook.MyBookAPI
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse

/**
 * Audio books' data on the store's server: the book with its chapters (the "MyBook" download
 * start) and the listening positions (the "AudioBook" service). Answers come on the main thread.
 * The positions are the user's, known by the token; deviceId is not sent.
 */
class AudioBookNetworkSource {

    /** The download start of [bookId] with the book made of it, or [onFail] when refused or failed. */
    fun downloadAudioBook(
        bookId: Int,
        user: User,
        deviceId: String,
        isLocal: Boolean,
        onFail: () -> Unit,
        onSuccess: (Pair<BookDownloadStartMebResponse, AudioBook>) -> Unit
    ) = MyBookAPI.callBookDownloadStartMeb(user.token.orEmpty(), bookId, 4000, { response ->
        if (response.status.success) onSuccess(response to AudioBookMapper.map(response, bookId, deviceId, user, isLocal)) else onFail()
    }, { _, _ -> onFail() })

    /** The server's (chapter, second, played time) of [bookId], or [onFail] when it holds none. */
    fun fetchProgress(deviceId: String, token: String?, bookId: Int, onSuccess: (Int, Int, Long) -> Unit, onFail: () -> Unit) =
        APIConnector.callAPI(APIConnector.MEB_SECURE_API_URL, SERVICE, "userGetAudioProgress", mapOf("token" to token, "book_id" to bookId),
            object : BaseCallback<ResponseBody<AudioProgressData>>() {
                override fun onSuccess(result: ResponseBody<AudioProgressData>) {
                    val data = result.data
                    if (result.status.success && data != null) onSuccess(data.chapter_id, data.current_sec, data.last_open_time) else onFail()
                }

                override fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?) = onFail()
            })

    /** Keeps on the server that second [currentSec] of [chapterId] was played at [timeStamp]. */
    fun saveProgress(
        deviceId: String,
        token: String?,
        bookId: Int,
        chapterId: Int,
        currentSec: Int,
        timeStamp: Long,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) = APIConnector.callAPI(APIConnector.MEB_SECURE_API_URL, SERVICE, "userSaveAudioProgress",
        mapOf("token" to token, "book_id" to bookId, "chapter_id" to chapterId, "current_sec" to currentSec, "last_open_time" to timeStamp),
        object : BaseCallback<StatusOnlyResponse>() {
            override fun onSuccess(result: StatusOnlyResponse) = if (result.status.success) onSuccess() else onFail()

            override fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?) = onFail()
        })

    private companion object {
        const val SERVICE = "AudioBook"
    }
}
