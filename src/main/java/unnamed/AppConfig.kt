package unnamed

/**
 * The app's settings, each taken from a system property. appCode names the brand this build is
 * for ("meb.appCode"; the plain store app is "MEB"); apiHost is the store server's host and port
 * ("meb.apiHost"), which runs and tests set to the server they use.
 */
object AppConfig {
    @JvmField
    var appCode: String = System.getProperty("meb.appCode") ?: "MEB"

    @JvmField
    var apiHost: String = System.getProperty("meb.apiHost") ?: ""
}
