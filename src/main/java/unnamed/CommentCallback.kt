package unnamed

/**
 * Receives a page of reviews with the number of pages there are, or the failure of the request.
 */
interface CommentCallback {

    fun onSuccess(commentList: List<CommentItem>, total: Int)

    fun onFailure(code: Int, failureDescription: String, e: Throwable?)
}
