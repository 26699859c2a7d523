package com.belroto.meb.dataaccess.webservice.tag.request

/**
 * Request of GenreTags' book lists for the user [userId]: one page (1-based) of [amount] books,
 * of the category [categoryId] or of all when it is null.
 */
data class UserSearchAssignedGenreTagRequest(
    val userId: String,
    val amount: Int,
    val page: Int,
    val categoryId: Int? = null
)
