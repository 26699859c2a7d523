package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asFailure
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import java.io.File

/**
 * Moves the signed-in user's books. Moved to the cloud or removed, their rows, files and collection
 * copies leave the device, and books moved to the cloud join the user's cloud. Books moved to a
 * collection stay and join it: moved from all books they leave their collection, copied from another
 * place they stay there too. Moved to the shelf or the archive they stay; the shelf takes them out of
 * their collection. One for the app.
 */
class BookMover private constructor() {

    /** Moves [books] from [from] to [to]; the books that left the device, or why none could be. */
    fun move(books: List<Book2>, from: BookLocation, to: BookLocation, onResult: (Result<String, List<Book2>>) -> Unit) {
        val userName = getUserManager().currentUser?.username
        if (userName == null) {
            onResult("No user signed in".asFailure())
            return
        }
        if (to is BookLocation.CustomCollection) {
            val copy = from != BookLocation.AllBooks
            DatabaseUtil.write {
                books.forEach {
                    if (copy) execSQL("INSERT OR IGNORE INTO collection_books (user_name, collection_id, book_id) VALUES (?, ?, ?)", arrayOf<Any>(userName, to.id, it.bookId))
                    else execSQL("UPDATE mybooks SET collection_id = ? WHERE user_name = ? AND book_id = ?", arrayOf<Any>(to.id, userName, it.bookId))
                }
            }
            if (!copy) books.forEach { it.collectionId = to.id }
            onResult(emptyList<Book2>().asSuccess())
            return
        }
        if (to != BookLocation.Cloud && to != BookLocation.Removed) {
            if (to == BookLocation.Shelf || to == BookLocation.Default) {
                DatabaseUtil.write { books.forEach { execSQL("UPDATE mybooks SET collection_id = 0 WHERE user_name = ? AND book_id = ?", arrayOf<Any>(userName, it.bookId)) } }
                books.forEach { it.collectionId = 0 }
            }
            onResult(emptyList<Book2>().asSuccess())
            return
        }
        val ids = books.map { it.bookId }
        if (ids.isNotEmpty()) {
            DatabaseUtil.write {
                for (table in listOf("mybooks", "collection_books")) {
                    execSQL("DELETE FROM $table WHERE user_name = ? AND book_id IN (${ids.joinToString { "?" }})", (listOf<Any>(userName) + ids).toTypedArray())
                }
            }
            ids.forEach { File(Constants.BOOK_ROOT_PATH + userName + File.separator + it).deleteRecursively() }
            if (to == BookLocation.Cloud) {
                MyCloudManager.getInstance().addMovedBooks(books)
            }
        }
        AppLog.debug("BookMover moved ${ids.size} books from $from to $to")
        onResult(books.asSuccess())
    }

    companion object {
        private val INSTANCE = BookMover()

        @JvmStatic
        fun get(): BookMover = INSTANCE
    }
}
