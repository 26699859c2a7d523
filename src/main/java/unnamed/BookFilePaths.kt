package unnamed

import java.io.File

/**
 * Where a book's files are kept for the signed-in user: one folder a book under the user's folder.
 */
object BookFilePaths {

    @JvmStatic
    fun getPath(bookId: Int): String =
        Constants.BOOK_ROOT_PATH + (getUserManager().currentUser?.username ?: "") + File.separator + bookId
}
