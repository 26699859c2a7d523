package unnamed

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

/**
 * What a screen's own toolbar shows: its title and whether its back and menu buttons show.
 */
class ToolbarState {
    val title = ObservableField<String>()
    val showBackButton = ObservableBoolean(true)
    val showOptionMenuButton = ObservableBoolean(true)
}
