package unnamed

/**
 * Loads the store's pages for the signed-in user, from the server through [StoreDataSource].
 */
class StoreManager(
        val userManager: IUserManager,
        val myCloudManager: MyCloudManager,
        val bookManager: BookManager,
        val storeDataSource: StoreDataSource
) : IStoreManager {

    /** A book is owned when it is on the user's shelf. */
    override fun isOwned(bookId: Int): Boolean = bookManager.hasBook(bookId)
}
