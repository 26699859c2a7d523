package unnamed

/**
 * The managers of the signed-in session: each hands on to the locator's getter of the same manager.
 */
object SessionManager {

    fun storeManager(): IStoreManager = getStoreManager()

    fun personalizeManager(): IPersonalizeManager = getPersonalizeManager()

    fun myBookManager(): BookManager = getMyBookManager()

    fun userManager(): IUserManager = getUserManager()

    fun followManager(): IFollowManager = getFollowManager()

    fun mebDownloadManager(): MebDownloadManager = getMebDownloadManager()

    fun collectionManager(): CollectionManager = getCollectionManager()

    fun settingManager(): SettingManager = getSettingManager()
}
