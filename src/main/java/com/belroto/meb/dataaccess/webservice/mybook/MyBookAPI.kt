package com.belroto.meb.dataaccess.webservice.mybook

import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.asynctask.webservice.OnFailureCallback
import com.belroto.meb.asynctask.webservice.OnSuccessCallback
import com.belroto.meb.asynctask.webservice.ResponseBody
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse
import com.belroto.meb.dataaccess.webservice.mybook.model.ConfirmBooksDeletedData
import com.belroto.meb.dataaccess.webservice.mybook.model.MyBookRequest
import com.belroto.meb.dataaccess.webservice.mybook.model.SyncMyBooksIncremental2
import com.belroto.meb.dataaccess.webservice.mybook.model.UserGetMultipleOptkeyData
import com.belroto.meb.dataaccess.webservice.mybook.model.UserOpenBookData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import unnamed.BaseAPI
import unnamed.JsonUtil
import unnamed.OptKeyStore
import java.lang.reflect.Type

/**
 * The "MyBook" service: the sync of the user's books, the confirmation of deleted books, content
 * keys, the start of a download and the opening of a book. Asynchronous methods answer on the main
 * thread; the ...Sync ones run on the caller's thread.
 */
object MyBookAPI : BaseAPI() {
    const val API_NAME = "MyBook"
    override fun getAPIName(): String = API_NAME

    /** One page (1-based) of the sync from [version] on; null when the call failed or its answer does not parse. */
    fun syncMyBooksIncremental2(token: String, version: Int, page: Int): SyncMyBooksIncremental2? =
        callSecureSync("syncMyBooksIncremental2", MyBookRequest(token, mybooks_version = version, page = page))
            ?.let { runCatching { JsonUtil.fromJson<SyncMyBooksIncremental2>(it, SyncMyBooksIncremental2::class.java) }.getOrNull() }

    /** Those of [bookIds] that the user no longer has. */
    fun confirmBooksDeleted(token: String, bookIds: List<Int>, onFail: (String) -> Unit, onSuccess: (List<Int>) -> Unit) =
        call<ConfirmBooksDeletedData>("confirmBooksDeleted", MyBookRequest(token, book_ids = bookIds),
            object : TypeToken<ResponseBody<ConfirmBooksDeletedData>>() {}.type, { _, description -> onFail(description) }) {
            onSuccess(it.book_ids.orEmpty())
        }

    /** The content keys of [bookIds]; they are kept in [OptKeyStore] until it backs them up. */
    fun userGetMultipleOptkey(token: String, bookIds: List<Int>, onFail: (String) -> Unit, onSuccess: (UserGetMultipleOptkeyData) -> Unit) =
        call<UserGetMultipleOptkeyData>("userGetMultipleOptkey", MyBookRequest(token, book_ids = bookIds),
            object : TypeToken<ResponseBody<UserGetMultipleOptkeyData>>() {}.type, { _, description -> onFail(description) }) {
            OptKeyStore.keep(it.opt_keys.orEmpty())
            onSuccess(it)
        }

    /** Starts the download of [bookId]: the answer, failed or not, or the (message, description) of a failed call. */
    fun callBookDownloadStartMeb(
        token: String,
        bookId: Int,
        age: Int,
        onSuccess: (BookDownloadStartMebResponse) -> Unit,
        onFail: (String, String) -> Unit
    ) = callSecure("bookDownloadStartMeb", MyBookRequest(token, book_id = bookId, age = age),
        object : OnSuccessCallback<String> {
            override fun onSuccess(result: String) = onSuccess(readDownloadStart(result))
        },
        object : OnFailureCallback {
            override fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?) =
                onFail("Connection failed", failureDescription)
        })

    /** Starts the download of [bookId] on the caller's thread; null unless the server granted it. */
    fun callBookDownloadStartMebSync(token: String, bookId: Int, age: Int): BookDownloadStartMebResponse? =
        callSecureSync("bookDownloadStartMeb", MyBookRequest(token, book_id = bookId, age = age))
            ?.let { readDownloadStart(it) }
            ?.takeIf { it.status.success }

    /** Tells the server [bookId] was opened; the positions it holds for the book, or (code, description). */
    fun userOpenBook(token: String, bookId: Int, onFail: (Int, String) -> Unit, onSuccess: (UserOpenBookData) -> Unit) =
        call("userOpenBook", MyBookRequest(token, book_id = bookId), object : TypeToken<ResponseBody<UserOpenBookData>>() {}.type, onFail, onSuccess)

    /** The download start's data with the answer's status in it. */
    private fun readDownloadStart(answer: String): BookDownloadStartMebResponse {
        val body = JsonParser.parseString(answer).asJsonObject
        val data = body["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        data.add("status", body["status"])
        return JsonUtil.fromJson(data.toString(), BookDownloadStartMebResponse::class.java)
    }

    /** Calls [method]; [onSuccess] gets the data of a successful answer, [onFail] the code and description of any other. */
    private fun <T> call(method: String, request: MyBookRequest, type: Type, onFail: (Int, String) -> Unit, onSuccess: (T) -> Unit) =
        callSecure(method, request,
            object : OnSuccessCallback<String> {
                override fun onSuccess(result: String) {
                    val body = JsonUtil.fromJson<ResponseBody<T>>(result, type)
                    val data = body.data
                    if (body.status.success && data != null) {
                        onSuccess(data)
                    } else {
                        onFail(body.status.errorCode ?: APIConnector.CALL_FAILED, body.status.description)
                    }
                }
            },
            object : OnFailureCallback {
                override fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?) = onFail(errorCode, failureDescription)
            })
}
