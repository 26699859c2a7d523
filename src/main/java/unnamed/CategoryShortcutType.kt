package unnamed

/**
 * The presenter's name for the menu-hit shortcuts, [MenuHitCategory].
 */
typealias CategoryShortcutType = MenuHitCategory
