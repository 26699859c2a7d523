package com.belroto.meb.dataaccess.webservice.user

import com.belroto.meb.asynctask.webservice.ResponseBody
import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asFailure
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import kotlinx.coroutines.launch
import unnamed.BaseAPI
import unnamed.IoScope
import unnamed.JsonUtil
import unnamed.UiScope
import java.lang.reflect.Type

/**
 * The "WishList" service: the user's wish and follow lists. [callSync] runs on the caller's
 * thread; [call] runs on the IO scope and answers on the main thread.
 */
object WishListAPI : BaseAPI() {
    override fun getAPIName(): String = "WishList"

    /** The data of [method]'s successful answer (null for a call that answers none), or why it failed. */
    fun <T> callSync(method: String, request: Any, type: Type): Result<String, T?> {
        val answer = callSecureSync(method, request) ?: return "Connection failed".asFailure()
        val body = JsonUtil.fromJson<ResponseBody<T>>(answer, type)
        return if (body.status.success) body.data.asSuccess() else body.status.description.asFailure()
    }

    fun <T> call(method: String, request: Any, type: Type, onResult: (Result<String, T?>) -> Unit) {
        IoScope.launch {
            val result = callSync<T>(method, request, type)
            UiScope.launch { onResult(result) }
        }
    }
}
