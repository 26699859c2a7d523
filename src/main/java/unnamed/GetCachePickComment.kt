package unnamed

/**
 * The paging of the picked reviews: the last page loaded (reading [page] gives the next one and
 * moves on to it) and whether a request runs.
 */
class GetCachePickComment {

    var page = 0
        get() = ++field

    var isLoading = false

    fun reset() {
        page = 0
        isLoading = false
    }
}
