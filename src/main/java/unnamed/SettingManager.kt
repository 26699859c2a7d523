package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in the "settings" preferences: one for the app. Reading positions are
 * taken from the server unless the user turned that off; offline mode and server dates are off
 * until turned on.
 */
class SettingManager private constructor() {

    private val preferences: SharedPreferences
        get() = AppLog.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Whether reading positions stored on the server replace older ones on the device. */
    fun isSyncReadingPosition(): Boolean = preferences.getBoolean("sync_reading_position", true)

    /** Whether the app works without asking the server. */
    fun isOfflineMode(): Boolean = preferences.getBoolean("offline_mode", false)

    /** Whether dates come from the server rather than the device. */
    fun isServerDateMode(): Boolean = preferences.getBoolean("server_date_mode", false)

    /** The shelf's view mode, as [ShelfViewMode.getData]. */
    fun getShelfViewMode(): Int = preferences.getInt("shelf_view_mode", ShelfViewMode.LIST.getData())

    fun setShelfViewMode(viewMode: Int) {
        preferences.edit().putInt("shelf_view_mode", viewMode).apply()
        EventBusRegistrar.post(SettingChangedEvent(SettingChangedEvent.Type.ViewModeChanged))
    }

    /** The order the shelf sorts its books in; newest bought first until the user picks another. */
    fun getCurrentSortMode(): SortMode =
        SortMode.values().firstOrNull { it.name == preferences.getString("shelf_sort_mode", null) } ?: SortMode.BUY_DATE

    fun setCurrentSortMode(sortMode: SortMode) {
        preferences.edit().putString("shelf_sort_mode", sortMode.name).apply()
        EventBusRegistrar.post(SettingChangedEvent(SettingChangedEvent.Type.SortModeChanged))
    }

    companion object {
        private val INSTANCE = SettingManager()

        fun getInstance(): SettingManager = INSTANCE
    }
}
