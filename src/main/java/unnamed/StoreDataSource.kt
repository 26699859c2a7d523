package unnamed

/**
 * The store's remote data: one for the app.
 */
class StoreDataSource private constructor() {

    companion object {
        private val INSTANCE = StoreDataSource()

        fun getInstance(): StoreDataSource = INSTANCE
    }
}
