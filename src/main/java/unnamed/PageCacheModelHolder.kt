package unnamed

import com.belroto.meb.dataaccess.webservice.store.model.cache.ConditionCacheWithVersionModel

/**
 * The state of a store tab's one request for all its rows: the page it asks for (cacheId, content
 * type), the version it holds of each row's condition, and whether the request runs.
 */
class PageCacheModelHolder(
    val cacheId: CacheIdType,
    val conditionCaches: List<ConditionCacheWithVersionModel>,
    val contentType: ContentType
) {
    var isLoading = false
        private set
    var isCacheLoading = false
        private set

    fun setLoading(loading: Boolean) {
        isLoading = loading
        isCacheLoading = loading
    }

    fun setCacheLoading(loading: Boolean) {
        isCacheLoading = loading
    }

    fun onLoadFailed() = setLoading(false)

    /** Forgets every version, so the next answer is taken whole. */
    fun reset() {
        setLoading(false)
        conditionCaches.forEach { it.updateVersion(null) }
    }
}
