package unnamed

/**
 * Reads the shelf's view mode from its setting.
 */
object ShelfViewModes {

    /** The view mode kept as [value]; the list for an unknown value. */
    fun fromValue(value: Int): ShelfViewMode = ShelfViewMode.values().firstOrNull { it.getData() == value } ?: ShelfViewMode.LIST
}
