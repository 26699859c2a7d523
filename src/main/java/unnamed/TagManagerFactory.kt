/*
 * Builds a fresh TagManager with no arguments; the locator caches it.
 */
package unnamed

object TagManagerFactory : Function0<TagManager> {

    override fun invoke(): TagManager = TagManager()
}
