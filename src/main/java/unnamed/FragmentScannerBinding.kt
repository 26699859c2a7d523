package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.belroto.meb.R

/**
 * The views of the scanner's layout (zbarscannerlayout): the camera's place, the search field and
 * buttons, the results with their loading view, and the hint shown instead of them.
 */
class FragmentScannerBinding(root: View) : ViewDataBinding(root) {
    @JvmField val cameraContainer: ViewGroup = root.findViewById(R.id.cameraContainer)
    @JvmField val searchInput: EditText = root.findViewById(R.id.searchInput)
    @JvmField val searchButton: View = root.findViewById(R.id.searchButton)
    @JvmField val cameraButton: View = root.findViewById(R.id.cameraButton)
    @JvmField val galleryButton: View = root.findViewById(R.id.galleryButton)
    @JvmField val resultList: ListView = root.findViewById(R.id.resultList)
    @JvmField val loadingView: View = root.findViewById(R.id.loadingView)
    @JvmField val resultContainer: ViewGroup = root.findViewById(R.id.resultContainer)
    @JvmField val manualHint: TextView = root.findViewById(R.id.manualHint)
}
