package unnamed

/**
 * The shelf's own menu items: the view mode and the sort order.
 */
enum class MyShelfMenuItem : MenuItemType {
    ViewMode,
    Sort
}
