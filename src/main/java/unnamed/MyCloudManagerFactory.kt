/*
 * Supplies the cloud manager from MyCloudManager's shared getInstance() result.
 */
package unnamed

object MyCloudManagerFactory : Function0<MyCloudManager> {

    override fun invoke(): MyCloudManager = MyCloudManager.getInstance()
}
