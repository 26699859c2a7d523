/*
 * Builds the book manager from five locator services, each created on first use if needed.
 */
package unnamed

object MyBookManagerFactory : Function0<MyBookManager> {

    override fun invoke(): MyBookManager = MyBookManager(
            getUserManager(),
            getMyCloudManager(),
            getSettingManager(),
            getThemeManager(),
            getCollectionManager())
}
