package unnamed

/**
 * The app's settings. apiHost is the store server's host and port, taken from the system property
 * "meb.apiHost"; runs and tests set it to the server they use.
 */
object AppConfig {
    @JvmField
    var apiHost: String = System.getProperty("meb.apiHost") ?: ""
}
