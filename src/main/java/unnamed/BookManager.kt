package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebSyncResponse
import java.util.Date

/**
 * The user's books on this device: what the shelf, downloads and store read and change. The
 * catalogue, its sync with the server, opening and downloading books, reading positions, and
 * deleting and moving books.
 */
interface BookManager {

    fun getBook(bookId: Int): Book2?

    fun getBookList(): List<Book2>

    fun hasBook(bookId: Int): Boolean

    fun isBookListEmpty(): Boolean

    fun isSampleBook(bookId: Int): Boolean

    /** Reads [bookId]'s row again; a book new to the catalogue goes to [onNewBookFound], every one read to [onUpdatedBookFound]. */
    fun refreshBook(bookId: Int, onNewBookFound: (Book2) -> Unit = {}, onUpdatedBookFound: (Book2) -> Unit = {})

    fun resetBookMap()

    fun resetPreparing()

    fun clearBookState()

    fun clearNewCountForUser()

    fun isSyncingState(): Boolean

    /** Syncs the user's books with the server; [force] syncs them all. */
    fun syncMyBooks(force: Boolean = false, onResult: (Result<SyncFailure, SyncSuccess>) -> Unit)

    suspend fun syncMyBooks(force: Boolean): Result<SyncFailure, SyncSuccess>

    fun syncMyCloud(onFail: (String) -> Unit, onSuccess: () -> Unit)

    fun refreshMyCloudAndSync(onFail: (String) -> Unit, onSuccess: () -> Unit)

    /** Checks whether [book] can be opened: the reader to open it in, what must happen first, or why it cannot. */
    fun prepareOpenBook(
        book: Book2,
        isConfirmed: Boolean,
        onFail: (OpenBookFailure) -> Unit,
        onRequireAction: (OpenBookAction) -> Unit,
        onSuccess: (ReaderType) -> Unit
    )

    /** Tells the server [bookId] was opened; hands on the PDF page (1-based), EPUB chapter and EPUB position then in force. */
    fun openBookOnServer(bookId: Int, onFail: (Int, String) -> Unit, onSuccess: (Int?, Int?, Int?) -> Unit)

    fun markBookOpened(bookId: Int)

    /** Gets the right to download [bookId]: the book, its content key, its two paths and whether it was new to the device. */
    fun downloadBook(bookId: Int, age: Int, onFail: (String, String) -> Unit, onSuccess: (Book2, String, String, String, Boolean) -> Unit)

    fun downloadBookSync(bookId: Int): BookDownloadStartMebSyncResponse

    fun fetchMultipleOptKey(requestIdList: ArrayList<Int>, onFail: (String) -> Unit, onSuccess: () -> Unit)

    fun updateCurrentPage(bookId: Int, page: Int, lastOpenDateFromReader: Date?)

    fun updateCurrentPosition(bookId: Int, page: Int, chapter: Int, lastOpenDateFromReader: Date?)

    fun updateEpubPosition(bookId: Int, page: Int, chapter: Int, position: String?, lastOpenDateFromReader: Date?)

    /** How far [book] has been read, in percent; -1 when it cannot be told. */
    fun calcReadPercent(book: Book2): Double

    fun isFinished(book: Book2): Boolean

    fun isUnstarted(book: Book2): Boolean

    fun deleteBook(book: Book2): Boolean

    fun deleteBookFile(bookId: Int)

    fun removeBook(bookId: Int, onBookRemoved: (Book2?) -> Unit)

    fun moveBooks(
        bookList: List<Book2>,
        from: BookLocation,
        to: BookLocation,
        onFail: (String) -> Unit,
        onSuccess: () -> Unit,
        onBookRemoved: (Book2?) -> Unit = {}
    )

    fun clearInactiveBooks(onSuccess: () -> Unit)

    fun deleteInactiveBooks(onSuccess: () -> Unit)

    fun getBookFolderSizeMb(book: Book2): Double

    fun getAlterBookType(bookId: Int, usingFileType: FileType): UsingAlterType

    fun setUsingAlterType(bookId: Int, usingAlterType: UsingAlterType)

    fun isBorrowExpired(book: Book2): Boolean

    fun isExpiredDate(expiredDate: String?): Boolean

    fun isDownloadable(bookId: Int): Boolean

    fun isBigBook(bookId: Int): Boolean

    fun needsBookUpgrade(bookId: Int): Boolean

    /** What the shelf shows of [book]. */
    fun getBookState(book: Book2): BookState

    /** [book]'s price, in baht. */
    fun getBookPrice(book: Book2): Double
}
