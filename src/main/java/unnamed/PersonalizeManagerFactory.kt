/*
 * Builds a fresh PersonalizeManager with no arguments; the locator caches it.
 */
package unnamed

object PersonalizeManagerFactory : Function0<PersonalizeManager> {

    override fun invoke(): PersonalizeManager = PersonalizeManager()
}
