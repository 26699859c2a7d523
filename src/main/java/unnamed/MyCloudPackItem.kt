package unnamed

import com.belroto.meb.R
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * A row of the cloud's list for a pack: the books of one series or subscription ([annualScoops])
 * under the pack's name and cover.
 */
class MyCloudPackItem(
    position: Int,
    bookName: String?,
    bookAuthor: String?,
    bookPublisher: String?,
    val seriesId: Int,
    val subsId: Int,
    val annualScoops: List<Book2>,
    val thumbnailPath: String?,
    val thumbnailEdition: Int,
    val isAudio: Boolean
) : MyCloudListItem(position, bookName, bookAuthor, bookPublisher) {

    override fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean =
        item is MyCloudPackItem && item.seriesId == seriesId && item.subsId == subsId

    override fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean =
        item is MyCloudPackItem && item.title == title && item.annualScoops.map { it.bookId } == annualScoops.map { it.bookId }

    override fun getLayoutId(): Int = R.layout.recycler_view_item_my_cloud_pack_list
}
