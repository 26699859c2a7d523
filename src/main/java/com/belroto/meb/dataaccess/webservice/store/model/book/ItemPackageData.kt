package com.belroto.meb.dataaccess.webservice.store.model.book

/**
 * One subscription package of a store item, as the server sends it.
 */
data class ItemPackageData(
    val subs_package_id: Int?,
    val subs_issue_num: Int?,
    val subs_price_baht: Double?,
    val subs_price_dollar: Double?,
    val subs_price_full: Double?
)
