package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * A genre tag found by GenreTags/userSearchGenreTags, with its category.
 */
data class UserSearchGenreTagData(
    val tag_id: Int,
    val tag_name: String,
    val category_id: Int
)
