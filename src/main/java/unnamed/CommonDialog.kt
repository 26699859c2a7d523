package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.DialogFragment
import com.belroto.meb.R

/**
 * A dialog of the app's common look, made with its [Builder]: a title, a check-all box, a content
 * and the button that confirms it, at a given size and place on the screen.
 */
class CommonDialog : DialogFragment() {

    /** What a common dialog shows under its check-all box, and the text of its button. */
    interface Content {
        val confirmText: Int

        fun createView(context: Context): View
    }

    /** Takes a common dialog's taps: its check-all box and its button. */
    interface Controller {
        fun onCheckAll(isChecked: Boolean)

        fun onConfirm()
    }

    private var title = ""
    private var content: Content? = null
    private var allChecked = ObservableBoolean()
    private var controller: Controller? = null
    private var width = MATCH_PARENT
    private var height = WRAP_CONTENT
    private var gravity = 0
    private var cancelOnTouchOutside = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        val view = View.inflate(requireContext(), R.layout.dialog_common, null)
        view.findViewById<TextView>(R.id.commonDialogTitle).text = title
        val checkAll = view.findViewById<CheckBox>(R.id.commonDialogCheckAll)
        checkAll.isChecked = allChecked.get()
        checkAll.setOnClickListener { controller?.onCheckAll(checkAll.isChecked) }
        allChecked.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                checkAll.isChecked = allChecked.get()
            }
        })
        content?.let {
            view.findViewById<FrameLayout>(R.id.commonDialogContent).addView(it.createView(requireContext()))
            view.findViewById<Button>(R.id.commonDialogConfirm).setText(it.confirmText)
        }
        view.findViewById<Button>(R.id.commonDialogConfirm).setOnClickListener { controller?.onConfirm() }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog.window?.setLayout(width, height)
        dialog.window?.setGravity(gravity)
        return dialog
    }

    /** Puts a [CommonDialog] together. */
    class Builder {
        private val dialog = CommonDialog()

        fun setTitle(title: String) = apply { dialog.title = title }

        /** Shows [content], with [allChecked] in the check-all box and [controller] taking the taps. */
        fun setContent(content: Content, allChecked: ObservableBoolean, controller: Controller) = apply {
            dialog.content = content
            dialog.allChecked = allChecked
            dialog.controller = controller
        }

        /** The size in pixels, or a layout parameter such as -2 for "wrap content". */
        fun setSize(width: Int, height: Int) = apply {
            dialog.width = width
            dialog.height = height
        }

        fun setGravity(gravity: Int) = apply { dialog.gravity = gravity }

        fun setCanceledOnTouchOutside() = apply { dialog.cancelOnTouchOutside = true }

        fun build() = dialog
    }
}
