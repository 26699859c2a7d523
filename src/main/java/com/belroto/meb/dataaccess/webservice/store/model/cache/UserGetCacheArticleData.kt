package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * Data of Cache/userGetCacheArticle: the articles of the page asked for and how many match in all.
 */
data class UserGetCacheArticleData(
    val count: Int?,
    val article_list: List<CacheArticleData>?
)
