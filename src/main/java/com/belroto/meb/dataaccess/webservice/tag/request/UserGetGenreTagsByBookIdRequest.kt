package com.belroto.meb.dataaccess.webservice.tag.request

/**
 * Request of GenreTags/userGetGenreTagsByBookId: the tags given to the item [bookId] of the type
 * [itemType] ("book", or "series" for a series id).
 */
data class UserGetGenreTagsByBookIdRequest(
    val bookId: Int,
    val itemType: String
)
