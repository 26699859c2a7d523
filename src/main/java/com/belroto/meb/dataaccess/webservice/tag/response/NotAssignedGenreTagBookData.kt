package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * A book of the user's that has no genre tags; [series_id] is 0 or less for a book of no series.
 */
data class NotAssignedGenreTagBookData(
    val book_id: Int,
    val book_name: String,
    val category_id: Int,
    val series_id: Int
)
