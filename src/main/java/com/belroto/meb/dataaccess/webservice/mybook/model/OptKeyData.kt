package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * The content keys of one book: of its main file and, where it has one, of its alternate file.
 */
data class OptKeyData(
    val book_id: Int,
    val opt_key: String?,
    val alter_opt_key: String?
)
