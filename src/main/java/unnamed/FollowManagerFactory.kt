/*
 * Builds a FollowManager around the locator's user manager, creating that manager first if needed.
 */
package unnamed

object FollowManagerFactory : Function0<FollowManager> {

    override fun invoke(): FollowManager = FollowManager(getUserManager())
}
