package unnamed

/**
 * What the manage dialog does with the selected books.
 */
sealed class ManageAction {
    object MoveToCloud : ManageAction()
    object Archive : ManageAction()
    object MoveToShelf : ManageAction()

    /** Adds the books to [collection]. */
    class AddToCollection(private val collection: BookCollection?) : ManageAction() {
        fun getCollection(): BookCollection? = collection
    }

    /** Moves the books into [collection]. */
    class MoveToCollection(private val collection: BookCollection?) : ManageAction() {
        fun getCollection(): BookCollection? = collection
    }
}
