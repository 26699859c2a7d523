package unnamed

/**
 * The menu item that manages the selected books' collections.
 */
enum class CollectionMenuItem : MenuItemType {
    Manage
}
