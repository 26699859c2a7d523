/*
 * Builds a fresh LineManager with no arguments; the locator's lazy delegate caches it.
 */
package unnamed

object LineManagerFactory : Function0<LineManager> {

    override fun invoke(): LineManager = LineManager()
}
