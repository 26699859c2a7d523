package com.belroto.meb.dialog.popupdialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup

/**
 * A dialog in [themeResId] that pops up over the screen; full screen when its window fills the
 * screen's width.
 */
open class PopupDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun isFullScreen(): Boolean = window?.attributes?.width == ViewGroup.LayoutParams.MATCH_PARENT
}
