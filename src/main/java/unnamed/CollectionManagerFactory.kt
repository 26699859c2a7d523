/*
 * Supplies the collection manager from CollectionManager's shared getInstance() result.
 */
package unnamed

object CollectionManagerFactory : Function0<CollectionManager> {

    override fun invoke(): CollectionManager = CollectionManager.getInstance()
}
