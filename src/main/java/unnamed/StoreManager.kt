package unnamed

/**
 * Loads the store's pages for the signed-in user, from the server through [StoreDataSource].
 */
class StoreManager(
        val userManager: IUserManager,
        val myCloudManager: MyCloudManager,
        val bookManager: BookManager,
        val storeDataSource: StoreDataSource
) : IStoreManager
