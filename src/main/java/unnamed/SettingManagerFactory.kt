/*
 * Supplies the setting manager from SettingManager's shared getInstance() result.
 */
package unnamed

object SettingManagerFactory : Function0<SettingManager> {

    override fun invoke(): SettingManager = SettingManager.getInstance()
}
