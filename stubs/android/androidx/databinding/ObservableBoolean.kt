// Stand-in for the AndroidX data binding runtime, which no registry here serves: only the members
// this app calls.
package androidx.databinding

/**
 * A boolean that tells its callbacks when it changes.
 */
class ObservableBoolean(private var value: Boolean = false) : BaseObservable() {

    fun get(): Boolean = value

    fun set(value: Boolean) {
        if (value != this.value) {
            this.value = value
            notifyChange()
        }
    }
}
