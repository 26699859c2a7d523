package com.belroto.meb.dataaccess.webservice.tag.request

/**
 * Request of GenreTags/userAssignGenreTags: the tags [tagIds] become the tags that the user
 * [userId] gives the book [bookId].
 */
data class UserAssignGenreTagRequest(
    val userId: String,
    val tagIds: List<Int>,
    val bookId: Int
)
