package unnamed

/**
 * The build's fixed settings and the app's storage folders. The kind of app ("store", or a name
 * containing "library" for a library's app), the subscription flag and the EPUB preference are
 * read from the system properties "meb.appType", "meb.subscription" and "meb.preferEpub".
 */
object Constants {
    @JvmField
    val APP_TYPE: String = System.getProperty("meb.appType") ?: "store"

    @JvmField
    val IS_SUBSCRIPTION: Boolean = System.getProperty("meb.subscription") == "true"

    /** Whether the user's own book collections are offered. */
    const val IS_COLLECTION_ENABLED: Boolean = true

    @JvmField
    val PREFER_EPUB: Boolean = System.getProperty("meb.preferEpub") == "true"

    /** Salt and suffix of the hashes with which the app signs the data it keeps. */
    const val MD5_SALT = "#meb.shelf#"
    const val MD5_SUFFIX = "#end#"

    /** The folder of the users' book files, one folder a user and in it one a book. */
    @JvmStatic
    val BOOK_ROOT_PATH: String
        get() = AppLog.getAppContext().filesDir.path + "/books/"

    /** The folder of the cached book covers. */
    @JvmStatic
    fun getCoverFolder(): String = AppLog.getAppContext().filesDir.path + "/covers/"
}
