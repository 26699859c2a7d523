package unnamed

/**
 * The signed-in session's managers: each hands on to the locator's getter of the same manager.
 */
object SessionManager {

    fun myBookManager(): BookManager = getMyBookManager()

    fun userManager(): IUserManager = getUserManager()

    fun followManager(): IFollowManager = getFollowManager()

    fun mebDownloadManager(): MebDownloadManager = getMebDownloadManager()

    fun collectionManager(): CollectionManager = getCollectionManager()

    fun settingManager(): SettingManager = getSettingManager()
}
