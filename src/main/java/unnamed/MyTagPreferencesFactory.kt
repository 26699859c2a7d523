/*
 * Opens the app-private MyTagSharedPreferences file through the application context from AppLog.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

object MyTagPreferencesFactory : Function0<SharedPreferences> {

    override fun invoke(): SharedPreferences = AppLog.getAppContext().getSharedPreferences(
            "MyTagSharedPreferences", Context.MODE_PRIVATE)
}
