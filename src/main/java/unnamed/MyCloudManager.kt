package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import com.belroto.meb.dataaccess.webservice.model.mapToBooks
import com.belroto.meb.dataaccess.webservice.mybook.model.CloudTitleData

/**
 * The user's books kept in the cloud: one for the app. The sync of the user's books reports them;
 * books moved off the shelf join them (shown until the sync reports them), deleted books leave them.
 */
class MyCloudManager private constructor() {

    private var loaded = false
    private var titles: List<Book2> = emptyList()
    private val movedBooks = ArrayList<Book2>()
    private val bookIds = LinkedHashSet<Int>()

    fun isLoaded(): Boolean = loaded

    /** Makes the cloud ready, then runs [onLoaded]. */
    fun load(onLoaded: () -> Unit) {
        loaded = true
        onLoaded()
    }

    /** Hands the cloud's titles (books and packs) to [onResult]. */
    fun loadMyCloud(onResult: (Result<MyCloudFailure, List<Book2>>) -> Unit) = load { onResult((titles + movedBooks).asSuccess()) }

    /** Hands the cloud's titles to [onResult] afresh. */
    fun refreshMyCloud(onResult: (Result<MyCloudFailure, List<Book2>>) -> Unit) = loadMyCloud(onResult)

    /** Takes the cloud's titles as the sync reports them; the ids of the books in them. */
    fun updateMyCloudWithData(cloudTitles: List<CloudTitleData>): List<Int> {
        titles = cloudTitles.mapToBooks()
        loaded = true
        val ids = cloudTitles.flatMap { it.book_list.orEmpty() }.mapNotNull { it.book_id }
        bookIds.addAll(ids)
        movedBooks.removeAll { it.bookId in ids }
        AppEventBus.post(MyCloudUpdatedEvent())
        return ids
    }

    /** Books moved from the shelf to the cloud. */
    fun moveBooks(ids: List<Int>) {
        bookIds.addAll(ids)
    }

    /** Books the user moved from the shelf to the cloud on this device. */
    fun addMovedBooks(books: List<Book2>) {
        movedBooks.removeAll { moved -> books.any { it.bookId == moved.bookId } }
        movedBooks.addAll(books.distinctBy { it.bookId })
        moveBooks(books.map { it.bookId })
    }

    /** Books the user no longer has. */
    fun removeDeletedBooks(ids: List<Int>) {
        bookIds.removeAll(ids.toSet())
        titles = titles.filter { it.bookId !in ids }
        movedBooks.removeAll { it.bookId in ids }
    }

    companion object {
        private val INSTANCE = MyCloudManager()

        fun getInstance(): MyCloudManager = INSTANCE
    }
}
