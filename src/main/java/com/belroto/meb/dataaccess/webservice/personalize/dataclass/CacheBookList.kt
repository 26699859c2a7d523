package com.belroto.meb.dataaccess.webservice.personalize.dataclass

import unnamed.Book
import unnamed.PromotionBook

/**
 * One row's cache in a multiple-cache answer: its condition and version, the page's sort keys and
 * size, and its books (promotions for the promotion row).
 */
class CacheBookList(
    val condition: String,
    val version: String?,
    val firstSortKey: String?,
    val lastSortKey: String?,
    val resultPerPage: Int,
    val cacheBookList: List<Book>,
    val cacheBookPromotionList: List<PromotionBook>
)
