package unnamed

import android.app.AlertDialog
import android.content.Context

/**
 * The menu of one shelf book: the actions that fit it (its file's actions only once it is on the
 * device and not downloading, the series' only for a book of a series), shown as a list dialog.
 */
class BookActionPopup(private val book: Book2, private val context: Context, private val downloadManager: MebDownloadManager) {

    /** The actions this book's menu offers. */
    fun getActions(): List<BookMenuAction> {
        if (book is BookPack) {
            return listOf(BookMenuAction.MOVE_TO_CLOUD, BookMenuAction.DELETE, BookMenuAction.MORE_FROM_SERIES)
        }
        val actions = mutableListOf(BookMenuAction.BOOK_DETAIL, BookMenuAction.MOVE_TO_CLOUD, BookMenuAction.ADD_TO_WISH_LIST, BookMenuAction.DELETE)
        if (book.loadedFileCount > 0 && !downloadManager.isDownloading(book.bookId)) {
            actions += BookMenuAction.DELETE_LOCAL_FILE
            actions += BookMenuAction.RE_DOWNLOAD
            if (book.isAlterAvailable) actions += BookMenuAction.RE_DOWNLOAD_ALTER
        }
        actions += listOf(BookMenuAction.SHARE, BookMenuAction.REVIEW, BookMenuAction.MORE_FROM_AUTHOR)
        if (book.seriesId != 0) actions += BookMenuAction.MORE_FROM_SERIES
        return actions
    }

    /** Shows the menu of the book at [position]; the action picked goes to [onAction]. */
    fun show(position: Int, onAction: (BookMenuItemViewModel) -> Unit) {
        val actions = getActions()
        AlertDialog.Builder(context)
            .setTitle(book.bookName)
            .setItems(actions.map { context.getString(it.getLabelResId()) }.toTypedArray()) { _, which ->
                onAction(BookMenuItemViewModel(actions[which], position))
            }
            .show()
    }
}
