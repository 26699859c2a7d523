package unnamed

import com.belroto.meb.R

/**
 * The download progress a shelf row shows for the book [bookId].
 */
class ShelfDownloadProgressItem(bookId: Int) :
    BookProgressItemViewModel(bookId, R.layout.recycler_view_item_my_shelf_book_list, null, 0, null, false)
