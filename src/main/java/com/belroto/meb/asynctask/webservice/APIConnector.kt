package com.belroto.meb.asynctask.webservice

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import unnamed.AppConfig
import unnamed.IoScope
import unnamed.JsonUtil
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Posts the app's remote calls to the store's server: one HTTPS POST of
 * `{"service": ..., "method": ..., "data": request}` to an URL on [AppConfig.apiHost], made on the
 * IO scope. The server's answer, or the failure of the call, is handed on on the main thread.
 */
object APIConnector {

    /** The error code of a call that got no readable answer. */
    const val CALL_FAILED = -1

    val MEB_SECURE_API_URL: String
        get() = "https://${AppConfig.apiHost}/private/meb/api/released/index.php"

    fun <T> callAPI(url: String, service: String, method: String, request: Any, callback: BaseCallback<T>) =
        call(url, service, method, JsonUtil.toJson(request), { JsonUtil.fromJson<T>(it, callback.responseType) }, callback, callback)

    /** Posts [requestJson] as the data of [service]'s [method] and hands on the answer as [read] makes it. */
    internal fun <T> call(
        url: String,
        service: String,
        method: String,
        requestJson: String,
        read: (String) -> T,
        successCallback: OnSuccessCallback<T>,
        failureCallback: OnFailureCallback
    ) {
        val body = body(service, method, requestJson)
        IoScope.launch {
            runCatching { read(post(url, body)) }
                .onSuccess { result -> onMain { successCallback.onSuccess(result) } }
                .onFailure { e -> onMain { failureCallback.onFailure(CALL_FAILED, e.message ?: e.toString(), e) } }
        }
    }

    /** Posts [requestJson] as the data of [service]'s [method] on the calling thread and returns the answer's text. */
    fun callSync(url: String, service: String, method: String, requestJson: String): String =
        post(url, body(service, method, requestJson))

    private fun body(service: String, method: String, requestJson: String) = JsonObject().apply {
        addProperty("service", service)
        addProperty("method", method)
        add("data", JsonParser.parseString(requestJson))
    }.toString()

    private fun post(url: String, body: String): String {
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
