package unnamed

/**
 * The managers of the signed-in session; forwards to the app's service locator.
 */
object SessionManager {

    fun storeManager(): IStoreManager = getStoreManager()

    fun personalizeManager(): IPersonalizeManager = getPersonalizeManager()
}
