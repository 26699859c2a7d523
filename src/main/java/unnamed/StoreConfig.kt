package unnamed

/**
 * The store's switches: personalizing the store is on for a signed-in user.
 */
object StoreConfig {

    fun isEnabled(): Boolean = getUserManager().currentUser != null
}
