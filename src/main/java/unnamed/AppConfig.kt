package unnamed

/**
 * The app's settings. appCode names the brand this build is for, taken from the system property
 * "meb.appCode"; the plain store app is "MEB".
 */
object AppConfig {
    @JvmField
    var appCode: String = System.getProperty("meb.appCode") ?: "MEB"
}
