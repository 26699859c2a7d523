package unnamed

/**
 * The books of one personal shortcut's row, [shortcutId].
 */
class ShortcutBookListViewModel(cacheType: CacheType, val shortcutId: Int) : BookListViewModel(cacheType, shortcutId)
