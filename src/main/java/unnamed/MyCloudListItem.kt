package unnamed

import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * One row of the cloud's list at position [id]: a title with its author and publisher.
 */
abstract class MyCloudListItem(val id: Int, val title: String?, val author: String?, val publisher: String?) :
    IBaseAdapterItemWithDiffCallback
