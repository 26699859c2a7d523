// Stand-in for the AndroidX data binding runtime, which no registry here serves: only the members
// this app calls.
package androidx.databinding

/**
 * A value that tells its callbacks when it changes.
 */
class ObservableField<T>(private var value: T? = null) : BaseObservable() {

    fun get(): T? = value

    fun set(value: T?) {
        if (value != this.value) {
            this.value = value
            notifyChange()
        }
    }
}
