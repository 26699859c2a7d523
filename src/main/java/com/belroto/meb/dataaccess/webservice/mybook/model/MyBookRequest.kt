package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * A request of the MyBook service: the user's token and, as the method needs them, the version of
 * the books the app holds with the page wanted, the books concerned, and the download's age.
 */
data class MyBookRequest(
    val token: String,
    val mybooks_version: Int? = null,
    val page: Int? = null,
    val book_id: Int? = null,
    val book_ids: List<Int>? = null,
    val age: Int? = null
)
