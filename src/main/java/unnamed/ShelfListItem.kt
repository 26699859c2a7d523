package unnamed

/**
 * An item of the shelf list screen.
 */
interface ShelfListItem
