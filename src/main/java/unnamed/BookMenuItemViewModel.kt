package unnamed

/**
 * An action of the menu of the book at [position] of the shelf.
 */
class BookMenuItemViewModel(private val type: BookMenuAction, private val position: Int) {

    fun getType(): BookMenuAction = type

    fun getPosition(): Int = position
}
