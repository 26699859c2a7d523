/*
 * Runs the app's MainActivity start against one StoreServer shared by the whole class, then uses
 * the book manager returned by getMyBookManager. Tests edit the server's JSON data and sync, then
 * check stored reading positions, a failing sync followed by a working one, an answer that does
 * not parse, a book moved to the cloud, and an expired rental whose stored end date was edited.
 * The activity is started before each test and forgetTheProcess runs after it. Edits to the shared
 * server data that would reach later tests are undone in finally blocks.
 */
package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storeserver.StoreServer

/** The locator's book manager as the app's start leaves it: a sync that fails, and a rental whose stored date was changed. */
@RunWith(RobolectricTestRunner::class)
class MyBookManagerAppTest {

    companion object {
        private val storeServer = StoreServer()
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            server = startStoreForTheApp(storeServer)
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() = stopStoreForTheApp(server)
    }

    /**
     * A getter, so each use calls getMyBookManager again instead of keeping a manager from an
     * earlier process.
     */
    private val manager get() = getMyBookManager()

    @Before
    fun startTheApp() {
        startMainActivity()
    }

    @After
    fun newProcessNext() = forgetTheProcess()

    /** The server's shelf moves on a version with [book] added. */
    private fun serverAdds(book: String) {
        // The first shelf's version goes up by one, and the added book carries that same version.
        // For example, version 3 becomes 4 and the book gets 4.
        val shelf = storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject
        shelf.addProperty("version", shelf["version"].asInt + 1)
        shelf.getAsJsonArray("books").add(JsonParser.parseString(book).asJsonObject.apply { add("version", shelf["version"]) })
    }

    /**
     * Returns the result the callback delivered, or null if none arrived during the wait.
     */
    private fun sync(): Result<SyncFailure, SyncSuccess>? {
        var result: Result<SyncFailure, SyncSuccess>? = null
        manager.syncMyBooks(false) { result = it }
        awaitMain { result != null }
        return result
    }

    private fun open(bookId: Int): Any? {
        var outcome: Any? = null
        // All three outcome callbacks write to the same variable. The result is whichever arrives:
        // a reader type or a reason such as RentalExpired.
        manager.prepareOpenBook(manager.getBook(bookId)!!, true, { outcome = it }, { outcome = it }, { outcome = it })
        awaitMain { outcome != null }
        return outcome
    }

    /**
     * Reads the book row's current_page and current_chapter from the database. moveToFirst is not
     * checked, so the row must exist.
     */
    private fun storedPosition(bookId: Int): List<Int> = DatabaseUtil.read {
        rawQuery("SELECT current_page, current_chapter FROM mybooks WHERE book_id = ?", arrayOf("$bookId")).use { it.moveToFirst(); listOf(it.getInt(0), it.getInt(1)) }
    }

    @Test
    fun theSyncStoresTheServersReadingPositions() {
        // The start's sync already stored these positions: 101 at page 14, chapter 0, and 102 at
        // page 40, chapter 3.
        assertEquals(listOf(listOf(14, 0), listOf(40, 3)), listOf(storedPosition(101), storedPosition(102)))

        val shelf = storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject
        shelf.addProperty("version", shelf["version"].asInt + 1)
        shelf.getAsJsonArray("books")[0].asJsonObject.apply {
            addProperty("current_page_pdf", 31); addProperty("reading_pdf_date", "2024-06-01T10:00:00Z"); add("version", shelf["version"])
        }
        assertTrue(sync() is Result.Success)
        // The server sends 31 as current_page_pdf, and the stored current_page becomes 30.
        assertEquals(listOf(30, 0), storedPosition(101))
    }

    @Test
    fun aSyncThatMeetsADatabaseErrorFailsAndALaterSyncWorks() {
        // A row for 104 already exists when the server adds 104, and the sync is expected to fail.
        // Once that row is deleted, the next sync succeeds and stores the server's name.
        DatabaseUtil.write { execSQL("INSERT INTO mybooks (user_name, book_id, book_name) VALUES ('reader', 104, 'stray')") }
        serverAdds("""{"book_id": 104, "book_name": "Salt Roads", "file_type": "mpub"}""")
        assertTrue(sync() is Result.Failure)

        DatabaseUtil.write { execSQL("DELETE FROM mybooks WHERE book_id = 104") }
        assertTrue(sync() is Result.Success)
        assertEquals("Salt Roads", manager.getBook(104)?.bookName)
    }

    @Test
    fun aSyncWhoseAnswerDoesNotParseFails() {
        serverAdds("""{"book_id": 106, "book_name": {"not": "a name"}, "file_type": "mpub"}""")
        try {
            assertTrue(sync() is Result.Failure)
        } finally {
            // Drops the unparseable book even if the assert fails, because every test in the class
            // shares the server data.
            storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject.getAsJsonArray("books").let { it.remove(it.size() - 1) }
        }
    }

    @Test
    fun aBookMovedToTheCloudElsewhereLeavesTheShelf() {
        val shelf = storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject
        shelf.addProperty("version", shelf["version"].asInt + 1)
        val books = shelf.getAsJsonArray("books")
        // Book 102 leaves the books array. A cloud entry is built from those of its fields that
        // are present, with content_type "book" and the new version.
        val book = books.first { it.asJsonObject["book_id"].asInt == 102 }.also { books.remove(it) }.asJsonObject
        val cloud = shelf.getAsJsonArray("cloud")
        cloud.add(JsonObject().apply {
            listOf("book_id", "book_name", "book_author", "publisher_id", "publisher_name", "category_id").forEach { key -> book[key]?.let { add(key, it) } }
            addProperty("content_type", "book"); add("version", shelf["version"])
        })
        try {
            assertTrue(sync() is Result.Success)
            assertFalse(manager.getBookList().any { it.bookId == 102 })
        } finally {
            // Puts 102 back and removes the cloud entry so that later tests see the original
            // shelf.
            cloud.remove(cloud.size() - 1)
            books.add(book)
        }
    }

    @Test
    fun anExpiredRentalWhoseStoredDateWasChangedStaysExpired() {
        // The stored end date is pushed forward and the manager's map is reset. Even so, 103 stays
        // EXPIRED, cannot be downloaded, and opens as RentalExpired, while 101 still opens in the
        // PDF reader.
        DatabaseUtil.write { execSQL("UPDATE mybooks SET valid_through_date = '2099-12-31 23:59:59' WHERE book_id = 103") }
        manager.resetBookMap()
        assertEquals(BookState.EXPIRED, manager.getBookState(manager.getBook(103)!!))
        assertFalse(manager.isDownloadable(103))
        assertEquals(RentalExpired, open(103))
        assertEquals(ReaderType.Pdf, open(101))
    }
}
