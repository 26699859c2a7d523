package unnamed

import com.belroto.meb.R
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

class MyCloudBookItem(position: Int,
                      bookName: String,
                      bookAuthor: String,
                      bookPublisher: String,
                      val bookId : Int,
                      val thumbnailPath : String,
                      val thumbnailFileName : String?,
                      val thumbnailEdition : Int,
                      val isAudio: Boolean
) : BaseBookItem(position, bookName, bookAuthor, bookPublisher){

    /**
     * Only title, author, publisher and the audio flag are compared. A change to the thumbnail's
     * paths or edition alone does not rebind the row.
     */
    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean {
        return item is MyCloudBookItem &&
                item.title == title &&
                item.author == author &&
                item.publisher == publisher &&
                item.isAudio == isAudio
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
