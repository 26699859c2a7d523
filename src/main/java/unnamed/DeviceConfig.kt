package unnamed

import android.content.res.Configuration

/**
 * What the app knows of the device's screen.
 */
object DeviceConfig {

    /** Whether the screen is of Android's small size class. */
    @JvmField
    val isSmallScreen: Boolean = (AppLog.getAppContext().resources.configuration.screenLayout and
        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
}
