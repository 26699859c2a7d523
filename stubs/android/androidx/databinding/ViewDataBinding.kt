// Stand-in for the AndroidX data binding runtime, which no registry here serves: only the members
// this app calls.
package androidx.databinding

import android.view.View

/**
 * The binding of an inflated layout: its root view.
 */
open class ViewDataBinding(val root: View)
