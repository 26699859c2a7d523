/*
 * Creates the NotificationManager on the first request and returns that same object afterwards.
 */
package unnamed

/**
 * Hands out the app's one [NotificationManager].
 */
class NotificationManagerProvider private constructor() {

    companion object {
        @Volatile
        private var instance: NotificationManager? = null

        /**
         * Once the instance exists, the userManager a later caller passes is ignored.
         */
        @Synchronized
        fun getInstance(userManager: IUserManager): NotificationManager =
                instance ?: NotificationManager(userManager).also { instance = it }
    }
}
