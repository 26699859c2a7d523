package unnamed

/**
 * The signed-in user's reading and app themes. The app theme is the light one.
 */
class ThemeManager(val userManager: IUserManager) : IThemeManager {
    override fun getCurrentAppTheme(): AppTheme = AppTheme(BaseTheme.LIGHT)
}
