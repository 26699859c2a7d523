// Stand-in for the AndroidX data binding runtime, which no registry here serves: only the members
// this app calls.
package androidx.databinding

/**
 * A double that tells its callbacks when it changes.
 */
class ObservableDouble(private var value: Double = 0.0) : BaseObservable() {

    fun get(): Double = value

    fun set(value: Double) {
        if (value != this.value) {
            this.value = value
            notifyChange()
        }
    }
}
