package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * The server's answer to a request for the content keys of several books.
 */
data class UserGetMultipleOptkeyData(
    val opt_keys: List<OptKeyData>?
)
