package unnamed

import com.belroto.meb.business.store.model.cache.CacheValue

/**
 * The paging state of one store row: which cache it reads (cacheId, condition, value, content
 * type), the next page to ask for, the sort keys and version of the last page, and whether more
 * pages exist.
 */
class PageCacheModel(
    val cacheId: CacheIdType,
    val condition: CacheCondition,
    val value: CacheValue,
    val contentType: ContentType,
    val cacheType: CacheType? = null,
    val resultPerPage: Int = PAGE_SIZE
) {
    var page = 1
        private set
    var isLoading = false
        private set
    var hasMore = false
        private set
    var firstSortKey: String? = null
        private set
    var lastSortKey: String? = null
        private set
    var version: String? = null
        private set

    /** A page arrived: the next request asks for the page after it. A null version keeps the last one. */
    fun update(hasMore: Boolean = true, firstSortKey: String? = null, lastSortKey: String? = null, version: String? = null) {
        this.hasMore = hasMore
        this.firstSortKey = firstSortKey
        this.lastSortKey = lastSortKey
        if (version != null) this.version = version
        page++
        isLoading = false
    }

    fun stopLoading() {
        isLoading = false
    }

    fun reset() {
        page = 1
        isLoading = false
        hasMore = false
        firstSortKey = null
        lastSortKey = null
        version = null
    }

    companion object {
        /** The books a row gets a page, on the server's side too. */
        const val PAGE_SIZE = 10
    }
}
