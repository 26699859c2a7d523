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

    /** The signed-in user's collection [collectionId], or null when there is none such. */
    fun getCollection(collectionId: Int): BookCollection? =
        loadCollectionDataFromDB().firstOrNull { it.getCollectionId() == collectionId }

    /** The ids of the books copied into the signed-in user's collection [collectionId]. */
    fun getCopiedBookIds(collectionId: Int): Set<Int> {
        val userName = getUserManager().currentUser?.username ?: return emptySet()
        return DatabaseUtil.read {
            rawQuery("SELECT book_id FROM collection_books WHERE user_name = ? AND collection_id = ?", arrayOf(userName, collectionId.toString())).use {
                generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toSet()
            }
        }
    }

    /** Adds a collection named [name] for the signed-in user; null when no one is signed in. */
    fun createCollection(name: String): BookCollection? {
        val userName = getUserManager().currentUser?.username ?: return null
        val id = (loadCollectionDataFromDB().maxOfOrNull { it.getCollectionId() } ?: 0) + 1
        DatabaseUtil.write {
            execSQL("INSERT INTO collections (user_name, collection_id, name) VALUES (?, ?, ?)", arrayOf<Any>(userName, id, name))
        }
        return BookCollection(id, name)
    }

    companion object {
        private val INSTANCE = CollectionManager()

        fun getInstance(): CollectionManager = INSTANCE
    }
}
