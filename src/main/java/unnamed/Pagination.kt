package unnamed

/**
 * Where the loading of a paged list stands: the pages loaded so far, the items loaded, and the
 * totals the server reported. A new one stands before the first page.
 */
class Pagination {
    private var currentPage = 0
    private var loadedCount = 0
    private var totalCount = 0
    private var pageCount = 0

    fun getCurrentPage(): Int = currentPage

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    fun getLoadedCount(): Int = loadedCount

    fun setLoadedCount(loadedCount: Int) {
        this.loadedCount = loadedCount
    }

    fun getTotalCount(): Int = totalCount

    fun setTotalCount(totalCount: Int) {
        this.totalCount = totalCount
    }

    fun getPageCount(): Int = pageCount

    fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
    }
}
