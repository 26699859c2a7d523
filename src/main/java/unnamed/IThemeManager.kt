package unnamed

/**
 * The reading and app themes.
 */
interface IThemeManager
