package unnamed

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

/**
 * The state of a screen's app bar: its height in pixels and whether it shows a back button.
 */
class ToolbarViewModel : ViewModel() {
    val appBarHeight = ObservableField<Int>()
    val showBackButton = ObservableBoolean(true)
}
