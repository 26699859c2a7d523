/*
 * Builds a fresh MyCartManager with no arguments; the locator caches it.
 */
package unnamed

object MyCartManagerFactory : Function0<MyCartManager> {

    override fun invoke(): MyCartManager = MyCartManager()
}
