package unnamed

import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.asynctask.webservice.OnFailureCallback
import com.belroto.meb.asynctask.webservice.OnSuccessCallback

/**
 * Base of the app's API objects: each names its service, and its methods post their requests to
 * the store's secure URL through [APIConnector].
 */
abstract class BaseAPI {

    abstract fun getAPIName(): String

    /** Posts [request] to this service's [methodName]; the answer reaches [successCallback] as JSON text. */
    fun callSecure(
        methodName: String,
        request: Any,
        successCallback: OnSuccessCallback<String>,
        failureCallback: OnFailureCallback
    ) = APIConnector.call(
        APIConnector.MEB_SECURE_API_URL, getAPIName(), methodName, JsonUtil.toJson(request), { it }, successCallback, failureCallback
    )

    /** Posts [request] to this service's [methodName] on the calling thread: the answer's JSON text, or null when the call failed. */
    fun callSecureSync(methodName: String, request: Any): String? = try {
        APIConnector.callSync(APIConnector.MEB_SECURE_API_URL, getAPIName(), methodName, JsonUtil.toJson(request))
    } catch (e: Exception) {
        AppLog.error("$methodName failed: $e")
        null
    }
}
