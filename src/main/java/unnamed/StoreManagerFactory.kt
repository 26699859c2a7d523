/*
 * Builds the store manager from three locator services plus the store data source's shared
 * instance.
 */
package unnamed

object StoreManagerFactory : Function0<StoreManager> {
    override fun invoke(): StoreManager = StoreManager(
            getUserManager(),
            getMyCloudManager(),
            getMyBookManager(),
            StoreDataSource.Companion.getInstance()
    )
}
