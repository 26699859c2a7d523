package unnamed

/**
 * The user's book collections, kept on the device: one for the app.
 */
class CollectionManager private constructor() {

    /** The signed-in user's collections, by id, from the collections table. */
    fun loadCollectionDataFromDB(): List<BookCollection> {
        val userName = getUserManager().currentUser?.username ?: return emptyList()
        return DatabaseUtil.read {
            rawQuery("SELECT collection_id, name FROM collections WHERE user_name = ? ORDER BY collection_id", arrayOf(userName)).use {
                generateSequence { if (it.moveToNext()) BookCollection(it.getInt(0), it.getString(1)) else null }.toList()
            }
        }
    }

    companion object {
        private val INSTANCE = CollectionManager()

        fun getInstance(): CollectionManager = INSTANCE
    }
}
