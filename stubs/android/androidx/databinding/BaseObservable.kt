// Stand-in for the AndroidX data binding runtime, which no registry here serves: only the members
// this app calls, on databinding-common's Observable.
package androidx.databinding

/**
 * An [Observable] that tells its callbacks when it changes.
 */
open class BaseObservable : Observable {

    private val callbacks = mutableListOf<Observable.OnPropertyChangedCallback>()

    @Synchronized
    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    @Synchronized
    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    fun notifyChange() {
        val current = synchronized(this) { callbacks.toList() }
        current.forEach { it.onPropertyChanged(this, 0) }
    }
}
