// Stand-in for the AndroidX data binding runtime, which no registry here serves: only the members
// this app calls.
package androidx.databinding

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Inflates a layout and binds it.
 */
object DataBindingUtil {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val root = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent?.addView(root)
        return ViewDataBinding(root) as T
    }
}
