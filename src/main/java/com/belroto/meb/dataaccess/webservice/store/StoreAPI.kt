package com.belroto.meb.dataaccess.webservice.store

import com.belroto.meb.asynctask.webservice.OnFailureCallback
import com.belroto.meb.asynctask.webservice.OnSuccessCallback
import com.belroto.meb.asynctask.webservice.ResponseBody
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import unnamed.BaseAPI
import unnamed.JsonUtil

/**
 * The store's pages, banners, reviews and the user's shortcuts on the server: each method posts a
 * request and hands on the answer's data as T, or the failure: the server's code and description,
 * or the call's exception (a [JsonParseException] for an answer that can't be read).
 */
object StoreAPI : BaseAPI() {

    override fun getAPIName(): String = "Store"

    inline fun <reified T> call(
        method: String,
        request: Any,
        noinline onFail: (errorCode: Int?, failureDescription: String, e: Throwable?) -> Unit,
        noinline onSuccess: (T) -> Unit
    ) = call(method, request, object : TypeToken<ResponseBody<T>>() {}.type, onFail, onSuccess)

    fun <T> call(
        method: String,
        request: Any,
        responseType: Type,
        onFail: (errorCode: Int?, failureDescription: String, e: Throwable?) -> Unit,
        onSuccess: (T) -> Unit
    ) = callSecure(method, request, object : OnSuccessCallback<String> {
        override fun onSuccess(result: String) {
            val body = try {
                JsonUtil.fromJson<ResponseBody<T>>(result, responseType)
            } catch (e: JsonParseException) {
                return onFail(null, e.message.orEmpty(), e)
            }
            val data = body.data
            if (body.status.success && data != null) onSuccess(data) else onFail(body.status.errorCode, body.status.description, null)
        }
    }, object : OnFailureCallback {
        override fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?) = onFail(errorCode, failureDescription, e)
    })
}
