/*
 * Pairs a comment key with its vote data, which may be null.
 */
package unnamed

import com.belroto.meb.dataaccess.webservice.comment.model.UserVoteCommentData

class CommentVoteState(
        val commentKey: String,
        val userVote: UserVoteCommentData?
)
