/*
 * Gets the notification manager from its provider's getInstance, passing in the locator's user
 * manager.
 */
package unnamed

object NotificationManagerFactory : Function0<NotificationManager> {

    override fun invoke(): NotificationManager {

        val userManager: IUserManager = getUserManager()

        return NotificationManagerProvider.Companion.getInstance(userManager)
    }
}
