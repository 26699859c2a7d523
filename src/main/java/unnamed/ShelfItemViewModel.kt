package unnamed

/**
 * A cell of the shelf: its position in the shown list.
 */
interface ShelfItemViewModel {
    fun getPosition(): Int
}
