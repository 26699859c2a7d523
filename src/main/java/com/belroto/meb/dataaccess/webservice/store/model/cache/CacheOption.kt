package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * Selects the entries of a store cache: the value asked for and the condition to match.
 */
data class CacheOption(
    val value: String,
    val condition: String
)
