package unnamed

/**
 * The app's settings: one for the app.
 */
class SettingManager private constructor() {

    companion object {
        private val INSTANCE = SettingManager()

        fun getInstance(): SettingManager = INSTANCE
    }
}
