package unnamed

import androidx.databinding.ObservableBoolean

/**
 * What a book's row offers and shows: selection mode, its download, read and delete buttons, and
 * whether it is selected.
 */
class ItemActions {
    val editMode = ObservableBoolean(false)
    val downloadVisible = ObservableBoolean(false)
    val readVisible = ObservableBoolean(false)
    val deleteVisible = ObservableBoolean(false)
    val selected = ObservableBoolean(false)
}
