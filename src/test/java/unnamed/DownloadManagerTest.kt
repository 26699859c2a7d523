/*
 * Drives DownloadManager against a server started and signed in before each test, after syncShelf
 * has filled the book manager that book(id) reads from. The shared listener records each queued,
 * started, completed, removed and failed callback in events as text. Tests wait on that text and
 * then check its order and contents. The downloaded files are checked through the paths
 * BookDownloader.filePath gives.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    private lateinit var server: com.sun.net.httpserver.HttpsServer
    /**
     * Synchronized collections, because the callbacks may arrive on other threads while the test
     * thread reads them.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())
    private val progress = Collections.synchronizedSet(mutableSetOf<Int>())

    private val listener = object : DownloadManagerListener {
        override fun onDownloadsQueued(manager: DownloadManager, downloads: List<Downloader>) {
            downloads.forEach { events.add("queued ${it.getId()}") }
        }
        override fun onDownloadStarted(manager: DownloadManager, downloader: Downloader) { events.add("started ${downloader.getId()}") }
        override fun onDownloadCompleted(manager: DownloadManager, downloader: Downloader) { events.add("completed ${downloader.getId()}") }
        override fun onDownloadsRemoved(manager: DownloadManager, downloads: List<Downloader>) { downloads.forEach { events.add("removed ${it.getId()}") } }
        override fun onDownloadFailed(manager: DownloadManager, downloader: Downloader, errorCode: Int, errorMsg: String) {
            events.add("failed ${downloader.getId()} $errorCode")
        }
    }

    @Before
    fun signInAndSync() {
        server = startStoreSignedIn()
        syncShelf()
    }

    @After
    fun stop() = server.stop(0)

    private fun book(id: Int) = getMyBookManager().getBook(id)!!

    private fun file(id: Int, type: String) = File(BookDownloader.filePath(book(id), type))

    /**
     * Every manager gets the same listener, so events from two managers in one test land in the
     * same list.
     */
    private fun newManager() = DownloadManager(getUserManager(), getMyBookManager()).apply { addListener(listener) }

    @Test
    fun queuedBooksAreDownloadedOneAfterTheOther() {
        val manager = newManager()
        // Paused before queueing so progress listeners can be attached to the active downloads
        // before any bytes arrive; resume then starts them.
        manager.pause()
        manager.queueBooks(listOf(book(101), book(102)), false)
        manager.getActiveDownloads().forEach {
            it.addProgressListener(object : DownloadProgressListener {
                override fun onDownloadProgress(downloader: Downloader, progress: Double) {
                    if (progress > 0) this@DownloadManagerTest.progress.add(downloader.getId()!!)
                }
            })
        }
        manager.resume()
        awaitMain { events.count { it.startsWith("completed") } == 2 }
        // The next download starts while the finished one is reported, so their events may interleave.
        assertEquals(listOf("queued 101", "queued 102", "started 101"), events.take(3))
        assertEquals(listOf("completed 101", "completed 102"), events.filter { it.startsWith("completed") })
        assertTrue(events.indexOf("started 102") > events.indexOf("started 101"))
        // Book 101 downloads as a "meb" file and book 102 as an "mpub" file, each with the length
        // the server sends.
        assertEquals(2048000L, file(101, "meb").length())
        assertEquals(1024000L, file(102, "mpub").length())
        assertEquals(setOf(101, 102), progress)
        assertTrue(manager.getActiveDownloads().isEmpty())
    }

    @Test
    fun aCancelledBookIsNeverDownloaded() {
        val manager = newManager()
        manager.queueBooks(listOf(book(101), book(102)), false)
        // Cancelling 102 while 101 is downloading removes it from the queue, so its file is never
        // written.
        manager.cancelDownload(102)
        awaitMain { "completed 101" in events }
        assertTrue("removed 102" in events)
        assertFalse(file(102, "mpub").exists())
        assertFalse(manager.isDownloading(102))
    }

    @Test
    fun aSavedQueueIsResumedByTheNextManager() {
        val first = newManager()
        // The first manager stays paused, so 102 is only queued; a new manager reading the
        // auto-saved queue must then download it.
        first.pause()
        first.queueBooks(listOf(book(102)), false)
        assertFalse(file(102, "mpub").exists())

        newManager().queueDownloadsFromAutoSave()
        awaitMain { "completed 102" in events }
        assertEquals(1024000L, file(102, "mpub").length())
    }

    @Test
    fun aDownloadTheServerRefusesEndsFailed() {
        val manager = newManager()
        manager.queueBook(book(103), false)
        awaitMain { events.any { it.startsWith("failed") } }
        // The refusal must be the last event, carrying ERROR_NOT_GRANTED, and 103 must no longer
        // count as downloading.
        assertEquals("failed 103 ${BookDownloader.ERROR_NOT_GRANTED}", events.last())
        assertFalse(manager.isDownloading(103))
    }
}
