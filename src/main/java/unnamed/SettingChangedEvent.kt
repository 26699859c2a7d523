package unnamed

/**
 * Posted on the app's event bus when a shelf setting changes.
 */
class SettingChangedEvent(private val type: Type) {

    fun getType(): Type = type

    /** Which setting changed. */
    enum class Type {
        ViewModeChanged,
        SortModeChanged,
        PackSortModeChanged
    }
}
