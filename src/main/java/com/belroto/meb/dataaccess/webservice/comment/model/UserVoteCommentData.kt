package com.belroto.meb.dataaccess.webservice.comment.model

/**
 * The user's vote on a comment, as the server reports it.
 */
class UserVoteCommentData
