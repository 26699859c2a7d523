package com.belroto.meb.business.store.model.cache

/**
 * The value a store cache is asked for, such as a category or publisher id; empty for none.
 */
data class CacheValue(val value: String) {

    companion object {
        fun empty() = CacheValue("")

        fun create(value: String) = CacheValue(value)
    }
}
