/*
 * Exercises AudioBookRepository against a StoreServer started before each test and stopped after,
 * as user 7 with a fixed token. load turns the failure and success callbacks into one value,
 * "failed" or the result, and waits on the main looper for it. serverPosition reads the saved
 * chapter and second straight from the server's audioBooks JSON. Tests cover loading a book known
 * only to the server, a local position beating the server's, progress saved for books not held
 * locally, and bookmarks being added, deleted and fetched.
 */
package unnamed

import com.belroto.meb.audiobook.business.AudioBook
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storeserver.StoreServer

@RunWith(RobolectricTestRunner::class)
class AudioBookRepositoryTest {

    private val storeServer = StoreServer()
    private lateinit var server: HttpsServer
    private val user = User("reader", 7, "reader-token")
    private val repository = AudioBookRepository.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        server = startStoreSignedIn(storeServer)
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Book 105 is the default; on success the result is a Triple of the book, the chapter id and
     * the second.
     */
    private fun load(bookId: Int = 105): Any? {
        var outcome: Any? = null
        repository.loadAudioBook(bookId, user, { outcome = "failed" }) { outcome = it }
        awaitMain { outcome != null }
        return outcome
    }

    private fun serverPosition() = storeServer.data.getAsJsonArray("audioBooks")[0].asJsonObject
        .let { listOf(it["chapter_id"].asInt, it["current_sec"].asInt) }

    @Test
    fun aBookKnownOnlyToTheServerLoadsWithItsChaptersAndResumesWhereTheServerSays() {
        val (book, chapter, second) = load() as Triple<*, *, *>
        assertEquals(listOf(51, 52), (book as AudioBook).chapters.map { it.id })
        // Chapter 52 at second 95 is the position the server holds.
        assertEquals(listOf(52, 95), listOf(chapter, second))
        assertEquals("failed", load(999))
    }

    @Test
    fun aLaterLocalPositionWinsOverAnOlderRemoteOne() {
        load()
        // With true the progress of chapter 51 at second 30 is saved locally; the next load
        // returns it while the server keeps 52 and 95.
        repository.saveProgress(true, user, 105, 51, 30, {}, {})
        assertEquals(listOf(51, 30), (load() as Triple<*, *, *>).toList().drop(1))
        assertEquals(listOf(52, 95), serverPosition())
    }

    @Test
    fun aPartPlayedOfABookNotLocalIsKeptOnTheServer() {
        val outcomes = mutableListOf<String>()
        // Book 999 is refused and book 105 is kept; the callbacks can come back in either order,
        // so they are compared as a set.
        repository.saveProgress(false, user, 999, 1, 1, { outcomes += "kept" }, { outcomes += "refused" })
        repository.saveProgress(false, user, 105, 51, 40, { outcomes += "kept" }, { outcomes += "refused" })
        awaitMain { outcomes.size == 2 }
        assertEquals(setOf("refused", "kept"), outcomes.toSet())
        assertEquals(listOf(51, 40), serverPosition())
    }

    @Test
    fun twoBookmarksAddedOneDeletedAndTheOtherIsFetched() {
        var bookmarks = emptyList<Bookmark>()
        repository.addBookmark(105, user, 52, 10_000) { bookmarks = it }
        repository.addBookmark(105, user, 51, 5_000) { bookmarks = it }
        // The list comes back ordered by chapter id, so 51 comes before 52 even though it was
        // added second.
        assertEquals(listOf(51, 52), bookmarks.map { it.chapterId })
        // Deletes the chapter 52 bookmark, so the fetch returns only the chapter 51 one at 5000.
        repository.deleteBookmark(user, bookmarks[1]) {}
        repository.fetchBookmarks(user, 105, { bookmarks = it }, {})
        assertEquals(listOf(Bookmark("reader", 105, 51, 5_000)), bookmarks)
    }
}
