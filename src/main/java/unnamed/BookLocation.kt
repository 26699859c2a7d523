package unnamed

/**
 * Where a book of the user's is kept, or where the shelf shows it: on the shelf ([Default], or
 * [Shelf] as the shelf's screens name it), in the cloud, removed from the device, among all books,
 * in the archive, or in one of the user's collections.
 */
sealed class BookLocation {
    object Default : BookLocation()
    object Cloud : BookLocation()
    object Removed : BookLocation()
    object AllBooks : BookLocation()
    object Shelf : BookLocation()
    object Archive : BookLocation()

    /** The user's collection [id]. */
    data class CustomCollection(val id: Int) : BookLocation()
}
