package unnamed

/**
 * The reading and app themes.
 */
interface IThemeManager {
    fun getCurrentAppTheme(): AppTheme
}

/** The app's theme manager, from the locator. */
val themeManager: IThemeManager get() = getThemeManager()
