package unnamed

/**
 * Told which row of a list was tapped.
 */
interface ItemClickListener {
    fun onItemClick(position: Int)
}
