package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * A genre tag given to a book.
 */
data class TagData(
    val tag_id: Int,
    val tag_name: String
)
