package com.belroto.meb.dataaccess.webservice.tag.request

/**
 * Request of GenreTags/userSearchGenreTags: the tags of a category, among the ids [hashtagIds],
 * whose name holds [tagName], less [excludeIds], sorted by [sortBy] in the order [sort] ("asc" or
 * "desc"), one page (1-based) of [amount]. A null filter is left out.
 */
data class UserSearchGenreTagsRequest(
    val categoryId: Int?,
    val hashtagIds: List<Int>?,
    val tagName: String?,
    val excludeIds: List<Int>?,
    val sortBy: String?,
    val sort: String?,
    val page: Int?,
    val amount: Int?
)
