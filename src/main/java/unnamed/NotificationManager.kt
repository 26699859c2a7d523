package unnamed

/**
 * The signed-in user's notifications from the store.
 */
class NotificationManager(val userManager: IUserManager)
