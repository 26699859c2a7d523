package com.belroto.meb.view.recyclerviewfragment.viewmodel

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableBoolean

/**
 * The state of a screen that shows a list: whether it loads, and the message shown in the list's
 * place when it could not be shown (null for none).
 */
open class BaseRecyclerViewFragmentViewModel : BaseObservable() {

    val isLoading = ObservableBoolean()

    var message: String? = null
        set(value) {
            field = value
            notifyChange()
        }
}
