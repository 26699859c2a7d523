package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions.
 */
object PermissionUtil {

    /**
     * Runs [onGranted] when [activity] holds all of [permissions]; else asks the user for the missing
     * ones under [requestCode], and the screen asks again once the user has answered.
     */
    @JvmStatic
    fun request(activity: Activity, permissions: List<String>, requestCode: Int, onGranted: () -> Unit) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) onGranted() else ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }
}
