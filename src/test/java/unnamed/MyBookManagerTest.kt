/*
 * Builds its own MyBookManager on a new UserManager and the shared cloud, setting, theme and
 * collection managers. It runs against a StoreServer that each test instance starts and signs in
 * to. The instance registers itself on AppEventBus to collect SyncStateChangedEvents. Tests sync
 * and compare the mybooks rows and the user's mybooks_version with the server data. They also open
 * books, keep reading positions through resetBookMap, and download a book whose content key is
 * stored encrypted.
 */
package unnamed

import android.os.Looper
import com.belroto.meb.dataaccess.webservice.model.Result
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storeserver.StoreServer
import java.security.MessageDigest
import java.util.Base64
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class MyBookManagerTest {

    /**
     * JUnit makes a new instance for each test, so these initializers give every test its own
     * server and manager.
     */
    private val storeServer = StoreServer()
    private val server = storeServer.start()
    private val userManager = UserManager()
    private val manager = MyBookManager(userManager, MyCloudManager.getInstance(), SettingManager.getInstance(), ThemeManager(userManager), CollectionManager.getInstance())
    private val events = mutableListOf<SyncStateChangedEvent>()

    /**
     * Collects each SyncStateChangedEvent the bus delivers while registered, so a test can check
     * that a sync reported new books.
     */
    @Subscribe
    fun onSyncStateChanged(event: SyncStateChangedEvent) {
        events.add(event)
    }

    @Before
    fun signInAndPointAtTheServer() {
        startStoreSignedIn(storeServer, server)
        AppEventBus.register(this)
    }

    @After
    fun stop() {
        AppEventBus.unregister(this)
        server.stop(0)
    }

    /**
     * Checks done every 10 ms and runs the main looper's pending tasks, for at most 10 seconds. It
     * then sleeps 50 ms and idles once more, so work posted just after done turned true also runs.
     * Running out of time does not fail here; the caller's own check does.
     */
    private fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sync(): Result<SyncFailure, SyncSuccess> {
        var result: Result<SyncFailure, SyncSuccess>? = null
        manager.syncMyBooks(false) { result = it }
        awaitMain { result != null }
        // The !! throws if no result arrived before the deadline.
        return result!!
    }

    private fun rows(): Map<Int, String> = DatabaseUtil.read {
        rawQuery("SELECT book_id, book_name FROM mybooks WHERE user_name = 'reader'", null).use {
            // The sequence ends at the first null, which comes once moveToNext returns false, so
            // each row is read once.
            generateSequence { if (it.moveToNext()) it.getInt(0) to it.getString(1) else null }.toMap()
        }
    }

    private fun version(): Int = DatabaseUtil.read {
        rawQuery("SELECT mybooks_version FROM users WHERE user_name = 'reader'", null).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun firstSyncFillsTheDatabaseAndTheNextAppliesTheServersChanges() {
        assertTrue(sync() is Result.Success)
        assertEquals(mapOf(101 to "The Quiet River", 102 to "Night Trains", 103 to "Old Maps", 105 to "Voices of the Coast"), rows())
        // The server's shelf starts at version 3, and the first sync stores that in
        // users.mybooks_version.
        assertEquals(3, version())
        assertTrue(events.any { it.hasNewBooks })

        // The server's shelf moves to version 4: one book renamed, one deleted, one bought.
        val shelf = storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject
        val books = shelf.getAsJsonArray("books")
        shelf.addProperty("version", 4)
        books[0].asJsonObject.apply { addProperty("book_name", "The Quiet River, Revised"); addProperty("version", 4) }
        // The entry taken out of books is the one the deleted list names, 102, and both carry
        // version 4.
        books.remove(1)
        shelf.getAsJsonArray("deleted").add(JsonParser.parseString("""{"book_id": 102, "version": 4}"""))
        books.add(JsonObject().apply {
            addProperty("version", 4); addProperty("book_id", 104); addProperty("book_name", "Salt Roads"); addProperty("file_type", "mpub")
        })

        assertTrue(sync() is Result.Success)
        assertEquals(mapOf(101 to "The Quiet River, Revised", 103 to "Old Maps", 104 to "Salt Roads", 105 to "Voices of the Coast"), rows())
        assertEquals(4, version())
        // The manager's in-memory list must match the database after the second sync.
        assertEquals(listOf(101, 103, 104, 105), manager.getBookList().map { it.bookId }.sorted())
    }

    @Test
    fun theBooksASyncAddsAreStoredAsNotDownloaded() {
        assertTrue(sync() is Result.Success)
        val downloadDates = DatabaseUtil.read {
            rawQuery("SELECT download_date FROM mybooks WHERE user_name = 'reader'", null).use { buildSet { while (it.moveToNext()) add(it.getString(0)) } }
        }
        // Every row the sync added has download_date "0".
        assertEquals(setOf("0"), downloadDates)
    }

    private fun open(bookId: Int): Any? {
        var outcome: Any? = null
        // The three callbacks share one variable, so the result is a reader type or a reason.
        manager.prepareOpenBook(manager.getBook(bookId)!!, true, { outcome = it }, { outcome = it }, { outcome = it })
        awaitMain { outcome != null }
        return outcome
    }

    @Test
    fun openingGivesTheReaderOrTheExpiredRentalsReason() {
        sync()
        // 103 opens as RentalExpired, while 101 and 102 give the PDF and EPUB readers.
        assertEquals(RentalExpired, open(103))
        assertEquals(ReaderType.Pdf, open(101))
        assertEquals(ReaderType.Epub, open(102))
    }

    @Test
    fun readingPositionsSurviveAReloadOfTheCatalogue() {
        sync()
        manager.updateCurrentPage(101, 41, Date())
        manager.updateCurrentPosition(102, 7, 3, null)
        // The page and position written above must still be present after resetBookMap.
        manager.resetBookMap()
        assertEquals(41, manager.getBook(101)!!.currentPagePdf)
        assertEquals(listOf(7, 3), manager.getBook(102)!!.let { listOf(it.currentPositionEpub, it.currentChapterEpub) })
    }

    @Test
    fun downloadStoresTheContentKeyEncryptedAndAnExpiredRentalIsRefused() {
        sync()
        var key: String? = null
        manager.downloadBook(101, 4000, { _, _ -> }, { _, optKey, _, _, _ -> key = optKey })
        awaitMain { key != null }
        assertEquals("key-101", key)
        val stored = DatabaseUtil.read {
            rawQuery("SELECT enc_optkey FROM mybooks WHERE book_id = 101", null).use { it.moveToFirst(); it.getString(0) }
        }
        // The stored value is Base64 of a 16-byte IV followed by AES-CBC ciphertext. The key is
        // the SHA-256 of the device UUID. The expected plain text joins "reader", "7" and the key
        // "key-101".
        val bytes = Base64.getDecoder().decode(stored)
        val secret = MessageDigest.getInstance("SHA-256").digest(GlobalVariables.getDeviceUuid(AppLog.getAppContext()).toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(secret, "AES"), IvParameterSpec(bytes.copyOf(16)))
        assertEquals("reader7key-101", String(cipher.doFinal(bytes.copyOfRange(16, bytes.size))))

        var refusal: String? = null
        // For 103, the failure callback's description is expected, not the success callback, and
        // the book stays in the manager afterwards.
        manager.downloadBook(103, 4000, { _, description -> refusal = description }, { _, _, _, _, _ -> refusal = "granted" })
        awaitMain { refusal != null }
        assertEquals("The reading period is over", refusal)
        assertNotEquals(null, manager.getBook(103))
    }
}
