package unnamed

/**
 * The loading state of a paged list.
 */
interface PagedListState
