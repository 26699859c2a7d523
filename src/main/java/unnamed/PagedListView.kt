/*
 * Contract for paged lists: replace or append items, report state, offer retry.
 */
package unnamed

interface PagedListView {
    fun refresh()
    fun setItems(items: List<PagedItem>)
    fun appendItems(items: @JvmSuppressWildcards List<PagedItem>)
    fun getState () : PagedListState
    fun showRetry ()
}
