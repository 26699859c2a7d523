package unnamed

/**
 * An item of a list of choices, standing for the choice [T].
 */
interface ItemViewModel<T> {
    fun getType(): T
}
