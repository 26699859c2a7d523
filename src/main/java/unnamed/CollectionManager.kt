package unnamed

/**
 * The user's book collections, kept on the device: one for the app.
 */
class CollectionManager private constructor() {

    companion object {
        private val INSTANCE = CollectionManager()

        fun getInstance(): CollectionManager = INSTANCE
    }
}
