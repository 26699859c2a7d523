package unnamed

/**
 * The user's books kept in the cloud: one for the app.
 */
class MyCloudManager private constructor() {

    companion object {
        private val INSTANCE = MyCloudManager()

        fun getInstance(): MyCloudManager = INSTANCE
    }
}
