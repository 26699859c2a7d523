package unnamed

/**
 * Why the user's cloud could not be loaded.
 */
sealed class MyCloudFailure {
    object InvalidToken : MyCloudFailure()
    object Timeout : MyCloudFailure()
    data class Message(val message: String) : MyCloudFailure()
}
