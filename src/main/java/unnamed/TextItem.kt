package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * A store item shown as one line of text, [text], whose tap runs [onTap] with the tab's presenter
 * and the item's position in its list.
 */
abstract class TextItem : IBaseAdapterItemWithDiffCallback {

    abstract val text: String

    abstract fun onTap(presenter: INewStoreTabPresenter, position: Int)

    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback) = item === this

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback) = false

    override fun getLayoutId() = R.layout.recyclerview_item_store_text

    override fun bind(view: View, presenter: Any?) {
        (view as TextView).text = text
        view.setOnClickListener {
            val position = (view.parent as? RecyclerView)?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
            (presenter as? INewStoreTabPresenter)?.let { onTap(it, position) }
        }
    }
}
