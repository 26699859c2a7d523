package com.belroto.meb.dataaccess.webservice.store.model.cache

import com.belroto.meb.dataaccess.webservice.personalize.dataclass.SubCategoryGroupId
import com.belroto.meb.dataaccess.webservice.store.model.book.CacheBookData
import java.util.Date

/**
 * A store page's rows in one answer: the page's id, its sub-groups, and each row's cache.
 */
data class UserGetMultipleCacheData(
    val serverDateTime: Date?,
    val pageId: Int?,
    val subCategoryGroupList: List<SubCategoryGroupId>?,
    val cacheList: List<CacheList>?
) {

    /**
     * One row's cache: books, or promotions for the promotion row, with the page's sort keys and
     * size and the cache's version.
     */
    data class CacheList(
        val condition: String,
        val version: String?,
        val firstSortKey: String?,
        val lastSortKey: String?,
        val resultPerPage: Int?,
        val bookList: List<CacheBookData>?,
        val promotionList: List<PromotionItemData>?
    )
}
