package unnamed

/**
 * A book of the shelf list screen.
 */
interface ShelfBookItem : ShelfListItem
