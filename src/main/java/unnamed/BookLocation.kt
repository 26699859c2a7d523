package unnamed

/**
 * Where a book of the user's is kept: on the shelf ([Default]), in the cloud, or removed from the
 * device.
 */
sealed class BookLocation {
    object Default : BookLocation()
    object Cloud : BookLocation()
    object Removed : BookLocation()
}
