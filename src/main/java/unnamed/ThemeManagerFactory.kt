/*
 * Builds the theme manager around the locator's user manager, creating that manager first if
 * needed.
 */
package unnamed

object ThemeManagerFactory : Function0<ThemeManager> {
    override fun invoke(): ThemeManager = ThemeManager(
            getUserManager()
    )
}
