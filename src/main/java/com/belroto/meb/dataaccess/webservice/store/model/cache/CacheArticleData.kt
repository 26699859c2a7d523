package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * One article of a store cache.
 */
data class CacheArticleData(
    val article_id: Int?,
    val title: String?
)
