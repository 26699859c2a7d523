package unnamed

/**
 * The view model's name for the category shortcut row, [ShortcutAdapterItem].
 */
typealias CategoryAdapterItem = ShortcutAdapterItem
