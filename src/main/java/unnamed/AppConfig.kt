package unnamed

/**
 * The app's settings, each taken from a system property. appCode names the brand this build is
 * for ("meb.appCode"; the plain store app is "MEB"); apiHost is the store server's host and port
 * ("meb.apiHost"), which runs and tests set to the server they use. PUBLISHER_CODE names the publisher
 * a publisher's own app is for ("meb.publisherCode"; none for the store); KEEP_LOCAL_BUY_DATE keeps
 * a synced book's local buy date instead of setting it to the time of the sync ("meb.keepLocalBuyDate").
 * Downloads name the app in their User-Agent, before the user's name. appId and appTypeId name this
 * app to the store's search ("meb.appId", "meb.appTypeId"); storagePath is the folder, ending in
 * "/", of the app's cached files such as covers ("meb.storagePath", else one in the temporary folder,
 * which on Android is the app's cache); useRoundedCorners gives the scanner's search field rounded corners ("meb.roundedCorners").
 */
object AppConfig {
    @JvmField
    var appCode: String = System.getProperty("meb.appCode") ?: "MEB"

    @JvmField
    var apiHost: String = System.getProperty("meb.apiHost") ?: ""

    @JvmField
    var PUBLISHER_CODE: String = System.getProperty("meb.publisherCode") ?: ""

    @JvmField
    var KEEP_LOCAL_BUY_DATE: Boolean = System.getProperty("meb.keepLocalBuyDate") == "true"

    @JvmField
    var appId: String = System.getProperty("meb.appId") ?: ""

    @JvmField
    var appTypeId: String = System.getProperty("meb.appTypeId") ?: ""

    @JvmField
    var storagePath: String = System.getProperty("meb.storagePath") ?: (System.getProperty("java.io.tmpdir") + "/meb/")

    @JvmField
    var useRoundedCorners: Boolean = System.getProperty("meb.roundedCorners") == "true"

    @JvmStatic
    fun getUserAgentPrefix(): String = "MEB-Android/$appCode "
}
