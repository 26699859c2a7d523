package unnamed

/**
 * A model that knows whether it starts selected in a list popup.
 */
interface SelectableModel {
    fun isSelected(): Boolean
}
