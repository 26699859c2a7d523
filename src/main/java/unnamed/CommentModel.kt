package unnamed

import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.dataaccess.webservice.store.StoreAPI

/**
 * The store's picked reviews, a page at a time, from the server.
 */
object CommentModel {

    private const val PER_PAGE = 10

    /** Page [page] of the reviews picked for [bookId] ("" for the whole store). */
    fun load(bookId: String, page: Int, callback: CommentCallback) = StoreAPI.call<UserGetPickCommentData>(
        "userGetPickComment", mapOf("bookId" to bookId, "page" to page, "perPage" to PER_PAGE),
        { code, description, e -> callback.onFailure(code ?: APIConnector.CALL_FAILED, description, e) }
    ) { callback.onSuccess(it.commentList.orEmpty(), it.totalPage ?: 0) }
}
