package unnamed

/**
 * The details of a shelf book, for its detail view.
 */
interface ShelfBookDetail
