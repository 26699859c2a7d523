package com.belroto.meb.myshelf.view.dialog.managebook

import androidx.lifecycle.MutableLiveData
import unnamed.ManageBookAction

/**
 * The manage dialog's state: the Move or Copy [action] waiting for its target collection.
 */
class ManageBookViewModel {
    val action = MutableLiveData<ManageBookAction?>()
}
