package unnamed

/**
 * The app's base themes, each with the theme its dialogs are drawn in.
 */
enum class BaseTheme(val dialogThemeResId: Int) {
    LIGHT(android.R.style.Theme_DeviceDefault_Light_Dialog),
    DARK(android.R.style.Theme_DeviceDefault_Dialog)
}
