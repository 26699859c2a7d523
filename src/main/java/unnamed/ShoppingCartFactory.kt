/*
 * Builds a fresh ShoppingCart with no arguments; the locator caches it.
 */
package unnamed

object ShoppingCartFactory : Function0<ShoppingCart> {

    override fun invoke(): ShoppingCart = ShoppingCart()
}
