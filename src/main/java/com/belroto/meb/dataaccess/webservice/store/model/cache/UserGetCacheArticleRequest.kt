package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * Request of Cache/userGetCacheArticle: one page of the articles of a species that match the
 * cache option, for the user of the token.
 */
data class UserGetCacheArticleRequest(
    val pageCache: String,
    val cacheOption: CacheOption,
    val cacheType: String,
    val page: Int,
    val perPage: Int,
    val pageSize: String,
    val articleSpecies: String,
    val token: String
)
