package unnamed

/**
 * How the shelf shows its books, kept in the settings as [getData]: a list, a grid, or large covers.
 */
enum class ShelfViewMode(private val data: Int) {
    LIST(0),
    GRID(1),
    LARGE_COVER(2);

    fun getData(): Int = data
}
