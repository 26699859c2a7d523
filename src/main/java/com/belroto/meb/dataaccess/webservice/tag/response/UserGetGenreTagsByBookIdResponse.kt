package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * Data of GenreTags/userGetGenreTagsByBookId: the tags given to the item.
 */
data class UserGetGenreTagsByBookIdResponse(
    val tag_list: List<TagData>
)
