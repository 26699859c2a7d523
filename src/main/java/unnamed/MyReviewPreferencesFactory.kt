/*
 * Opens the app-private MyReviewSharedPreferences file through the application context from
 * AppLog.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

object MyReviewPreferencesFactory : Function0<SharedPreferences> {

    override fun invoke(): SharedPreferences = AppLog.getAppContext().getSharedPreferences(
            "MyReviewSharedPreferences", Context.MODE_PRIVATE)
}
