package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.belroto.meb.R

/**
 * Inflates a layout into its binding: the layouts with a binding class of their own get it.
 */
object ViewInflater {

    @JvmStatic
    fun inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): ViewDataBinding {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, parent, attachToParent)
        return if (layoutId == R.layout.zbarscannerlayout) FragmentScannerBinding(binding.root) else binding
    }
}
