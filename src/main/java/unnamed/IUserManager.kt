package unnamed

/**
 * Knows the user signed in on this device.
 */
interface IUserManager {

    /** The signed-in user, or null when nobody is signed in. */
    val currentUser: User?
}
