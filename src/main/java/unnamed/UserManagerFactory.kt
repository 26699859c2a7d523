/*
 * Builds a fresh UserManager, which several other factories request through getUserManager().
 */
package unnamed

object UserManagerFactory : Function0<UserManager> {

    override fun invoke(): UserManager {

        return UserManager()
    }
}
