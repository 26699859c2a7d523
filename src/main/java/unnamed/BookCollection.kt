package unnamed

/**
 * One of the user's collections of books: its id and name.
 */
class BookCollection(private val collectionId: Int, private val name: String?) {

    fun getCollectionId(): Int = collectionId

    fun getName(): String? = name

    companion object {
        /** The key the latest-read collection is known by. */
        fun latestReadKey(): String = "latest_read"
    }
}
