// What the app's fragments share: their view models and their own toolbars.
@file:JvmName("FragmentExtension")

package com.belroto.meb.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belroto.meb.R
import unnamed.ToolbarState

/** The view model of class [type] kept for this fragment. */
fun <T : ViewModel> Fragment.viewModelOfFragment(type: Class<T>): T = ViewModelProvider(this)[type]

/**
 * Puts a toolbar showing [state] in [container]: the title, a back button that leaves the screen and a
 * button that opens the options menu, each button only when [state] asks for it.
 */
fun Fragment.createToolbar(container: ViewGroup, state: ToolbarState) {
    val toolbar = LayoutInflater.from(container.context).inflate(R.layout.view_toolbar, container, true)
    toolbar.findViewById<TextView>(R.id.toolbarTitle).text = state.title.get()
    toolbar.findViewById<View>(R.id.toolbarBack).apply {
        visibility = if (state.showBackButton.get()) View.VISIBLE else View.GONE
        setOnClickListener { parentFragmentManager.popBackStack() }
    }
    toolbar.findViewById<View>(R.id.toolbarMenu).apply {
        visibility = if (state.showOptionMenuButton.get()) View.VISIBLE else View.GONE
        setOnClickListener { activity?.openOptionsMenu() }
    }
}
