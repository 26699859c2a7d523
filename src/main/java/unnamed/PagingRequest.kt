package unnamed

/**
 * The paging part of a cache request: the page size and the sort keys of the page the app holds.
 */
data class PagingRequest(
    val resultPerPage: Int,
    val firstSortKey: String? = null,
    val lastSortKey: String? = null
)
