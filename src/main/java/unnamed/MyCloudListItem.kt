package unnamed

import android.view.View
import android.widget.TextView
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * One row of the cloud's list at position [id]: a title with its author and publisher. A tap goes
 * to the shelf's presenter.
 */
abstract class MyCloudListItem(val id: Int, val title: String?, val author: String?, val publisher: String?) :
    IBaseAdapterItemWithDiffCallback {

    override fun bind(view: View, presenter: Any?) {
        (view as TextView).text = title
        view.setOnClickListener { (presenter as? MyShelfFragmentPresenter)?.onCloudItemTapped(id) }
    }
}
