package unnamed

import androidx.databinding.ObservableField

/**
 * The presenters' name for a value that tells its callbacks when it changes.
 */
typealias ObservableValue<T> = ObservableField<T>
