package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * One title of the user's cloud: a single book, or the books of one series or subscription.
 */
data class CloudTitleData(
    val series_id: Int?,
    val series_name: String?,
    val subs_id: Int?,
    val subs_name: String?,
    val book_list: List<CloudBookData>?
)
