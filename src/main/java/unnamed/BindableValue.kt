package unnamed

import androidx.databinding.ObservableField

/**
 * A value a layout binds to, starting at [initial].
 */
class BindableValue<T>(initial: T) {
    val value = ObservableField(initial)
}
