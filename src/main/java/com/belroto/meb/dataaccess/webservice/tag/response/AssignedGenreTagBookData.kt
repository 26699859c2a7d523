package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * A book of the user's that has genre tags, with its tags.
 */
data class AssignedGenreTagBookData(
    val book_id: Int,
    val book_name: String,
    val category_id: Int,
    val tag_list: List<TagData>
)
