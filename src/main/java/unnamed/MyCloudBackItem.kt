/*
 * A cloud list row that shows a localized back-button label in its own layout. The label text is
 * set after the parent class has done its binding.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.belroto.meb.R
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

class MyCloudBackItem(position: Int, bookName: String, bookAuthor: String, bookPublisher: String) : MyCloudListItem(position, bookName, bookAuthor, bookPublisher) {

    val backButtonLabel: BindableValue<String> = BindableValue<String>(ResourceStrings.getString(R.string.myshelf_item_back_button_label))

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean {
        return (item is MyCloudBackItem
                && item.id == id)
    }

    /**
     * Any two back items count as the same item whatever their ids, but their contents match only
     * when the ids are equal.
     */
    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean {
        return item is MyCloudBackItem
    }

    override fun getLayoutId(): Int {
        return R.layout.recycler_view_item_my_cloud_back_list
    }

    override fun bind(view: View, presenter: Any?) {
        // The row's view must be a TextView, or the cast throws a ClassCastException.
        super.bind(view, presenter)
        (view as TextView).text = backButtonLabel.value.get()
    }
}
