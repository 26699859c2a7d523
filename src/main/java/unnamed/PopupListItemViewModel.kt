package unnamed

import android.graphics.drawable.Drawable

/**
 * A row of a popup list: its [label], [icon], the [theme] it is drawn in, and whether it is
 * checked (selected and checked name one state).
 */
open class PopupListItemViewModel(val label: String, val icon: Drawable?, val theme: Int) {
    private var checked = false

    fun setSelected(selected: Boolean) = setChecked(selected)

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun isChecked(): Boolean = checked
}
