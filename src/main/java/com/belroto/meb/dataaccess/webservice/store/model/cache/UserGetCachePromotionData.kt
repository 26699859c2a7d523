/*
 * Holds one cached promotion page: the server time, sort keys, page size, the promotion items and
 * a version.
 */
package com.belroto.meb.dataaccess.webservice.store.model.cache

import java.util.Date

data class UserGetCachePromotionData (
        val server_datetime: Date?,
        val first_sort_key: String?,
        val last_sort_key: String?,
        val result_per_page: Int?,
        val promotion_list: List<PromotionItemData>?,
        val version: String?
)
