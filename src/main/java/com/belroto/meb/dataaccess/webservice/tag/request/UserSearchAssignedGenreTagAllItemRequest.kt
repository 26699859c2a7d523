package com.belroto.meb.dataaccess.webservice.tag.request

/**
 * Request of GenreTags/userSearchNotAssigneGenreTagsBookList for every item of the user [userId]:
 * one page (1-based) of the server's default size.
 */
data class UserSearchAssignedGenreTagAllItemRequest(
    val userId: String,
    val page: Int
)
