/*
 * Autocomplete search reply whose count, time and book list may all be null.
 */
package com.belroto.meb.dataaccess.webservice.search.response

data class UserSearchAutoCompleteBookBtSearchServiceData(
    val count: Int?,
    val time: Float?,
    val books: List<String>?
)
