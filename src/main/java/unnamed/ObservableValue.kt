package unnamed

import androidx.databinding.BaseObservable

/**
 * A value that tells its callbacks when it changes, starting at [value].
 */
class ObservableValue<T>(private var value: T) : BaseObservable() {

    fun get(): T = value

    fun set(value: T) {
        if (value != this.value) {
            this.value = value
            notifyChange()
        }
    }
}
