package unnamed

/**
 * A page of the store's picked reviews, with the number of pages there are.
 */
data class UserGetPickCommentData(val commentList: List<CommentItem>?, val totalPage: Int?)
