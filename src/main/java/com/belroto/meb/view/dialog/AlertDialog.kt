// The app's dialogs.
package com.belroto.meb.view.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * Asks the user to confirm an action: [message] under [title] (none when null), with [cancelText]
 * that only closes and [confirmText] that runs [onConfirm].
 */
fun showConfirmActionDialog(
    context: Context?,
    title: String?,
    message: String,
    cancelText: String,
    confirmText: String,
    onConfirm: () -> Unit
) {
    context ?: return
    AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setNegativeButton(cancelText, null)
        .setPositiveButton(confirmText) { _, _ -> onConfirm() }
        .show()
}
