package unnamed

import com.belroto.meb.R
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

class MyCloudBookItem(id: Int,
                      title: String,
                      author: String,
                      publisher: String,
                      val bookId : Int,
                      val thumbnailFilePath : String,
                      val bookFilePath : String?,
                      val totalPages : Int,
                      val downloaded: Boolean
) : BaseBookItem(id, title, author, publisher){

    /**
     * Only title, author, publisher and the downloaded state are compared. A change to paths, page
     * count or thumbnail alone does not rebind the row.
     */
    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean {
        return item is MyCloudBookItem &&
                item.title == title &&
                item.author == author &&
                item.publisher == publisher &&
                item.downloaded == downloaded
    }

    /**
     * Identity uses id, not bookId.
     */
    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean {
        return item is MyCloudBookItem &&
                item.id == id
    }

    override fun getLayoutId(): Int {
        return R.layout.recycler_view_item_my_cloud_book_list
    }
}
