package unnamed

/**
 * The signed-in user's reading and app themes.
 */
class ThemeManager(val userManager: IUserManager) : IThemeManager
