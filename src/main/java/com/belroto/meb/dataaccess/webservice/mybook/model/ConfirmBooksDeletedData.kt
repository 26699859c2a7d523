package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * The server's answer to the confirmation of deleted books: those of the ids asked about that the
 * user no longer has.
 */
data class ConfirmBooksDeletedData(
    val book_ids: List<Int>?
)
