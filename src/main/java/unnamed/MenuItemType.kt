package unnamed

/**
 * An item of a screen's options menu.
 */
interface MenuItemType
