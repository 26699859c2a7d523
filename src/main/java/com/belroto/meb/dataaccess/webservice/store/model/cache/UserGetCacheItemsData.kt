package com.belroto.meb.dataaccess.webservice.store.model.cache

import com.belroto.meb.dataaccess.webservice.store.model.book.CacheBookData

/**
 * One page of a row's cache: its books, how many books the cache has, the page's sort keys and
 * the cache's version.
 */
data class UserGetCacheItemsData(
    val bookList: List<CacheBookData>?,
    val total: Int?,
    val firstSortKey: String?,
    val lastSortKey: String?,
    val version: String?
)
