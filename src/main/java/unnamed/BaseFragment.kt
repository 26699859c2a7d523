package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/**
 * A screen made of three parts, top to bottom: its own toolbar (when it uses one, as tall as its
 * [ToolbarViewModel] says), its content and its footer. Each part is a container the screen fills.
 */
abstract class BaseFragment : Fragment() {

    abstract fun createViewModel(): ToolbarViewModel

    abstract fun useCustomToolbar(): Boolean

    abstract fun onCreateToolbar(inflater: LayoutInflater, container: ViewGroup)

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup)

    abstract fun onCreateFooter(inflater: LayoutInflater, container: ViewGroup)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val appBarHeight = createViewModel().appBarHeight.get() ?: WRAP_CONTENT
        if (useCustomToolbar()) onCreateToolbar(inflater, FrameLayout(context).also { root.addView(it, MATCH_PARENT, appBarHeight) })
        onCreateView(inflater, FrameLayout(context).also { root.addView(it, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)) })
        onCreateFooter(inflater, FrameLayout(context).also { root.addView(it, MATCH_PARENT, WRAP_CONTENT) })
        return root
    }
}
