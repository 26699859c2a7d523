package unnamed

import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.asynctask.webservice.OnFailureCallback
import com.belroto.meb.asynctask.webservice.OnSuccessCallback
import org.json.JSONObject
import java.io.InputStream

/**
 * One remote call of [service]'s [method] with a JSON request, run by [execute] against an URL.
 * The callback gets the call's [key] with the answer's text, or with null when the call failed.
 * [asStream] asks for the answer as a stream instead; every caller asks for text.
 */
class ApiRequestTask(
    private val key: String,
    private val service: String,
    private val method: String,
    private val request: JSONObject,
    private val callback: Callback,
    @Suppress("unused") private val asStream: Boolean = false
) {

    /**
     * Receives the answer of an [ApiRequestTask].
     */
    interface Callback {
        fun onASKAsyncTaskFinishedResponseString(resultKey: String, resultString: String?)

        fun onASKAsyncTaskFinishedResponseStream(resultKey: String, resultStream: InputStream)
    }

    fun execute(url: String) = APIConnector.call(
        url, service, method, request.toString(), { it },
        object : OnSuccessCallback<String> {
            override fun onSuccess(result: String) = callback.onASKAsyncTaskFinishedResponseString(key, result)
        },
        object : OnFailureCallback {
            override fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?) =
                callback.onASKAsyncTaskFinishedResponseString(key, null)
        }
    )
}
