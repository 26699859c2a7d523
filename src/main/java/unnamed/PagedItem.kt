package unnamed

/**
 * An item of a paged list.
 */
interface PagedItem
