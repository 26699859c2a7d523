package unnamed

/**
 * The app's current theme: its [baseTheme].
 */
class AppTheme(val baseTheme: BaseTheme)
