package unnamed

/**
 * A page of the app's main tabs.
 */
interface TabPage
