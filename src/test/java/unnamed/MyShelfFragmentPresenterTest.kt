/*
 * Runs the shelf screen of the full app against a local HTTPS store server and checks what the
 * presenter puts on screen. Setup edits the server's shelf data so two issues of series 30 form a
 * pack. It then signs in, sets buy-date sort, syncs the book manager, starts MainActivity, opens
 * the shelf tab and waits until the view model lists books. Each test acts through the presenter
 * or a dialog it opens. It then runs the main looper with awaitMain until the view model's list
 * reaches the expected state, because loading and redrawing finish on later main-looper turns.
 */
package unnamed

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.MainActivity
import com.belroto.meb.R
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import storeserver.StoreServer

@RunWith(RobolectricTestRunner::class)
class MyShelfFragmentPresenterTest {

    /**
     * Holds the JSON the server answers from; tests also read it back to see what the app sent.
     */
    private val storeServer = StoreServer()
    private lateinit var server: com.sun.net.httpserver.HttpsServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: MyShelfFragment

    private val presenter get() = fragment.presenter
    /**
     * An empty list until the view model has published one.
     */
    private val shown get() = fragment.getBookViewModel().getBooks().value.orEmpty()
    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Gives -1 when the book is not a shown row, for example a pack member while the pack is
     * closed.
     */
    private fun position(bookId: Int) = shown.indexOfFirst { it.bookId == bookId }
    /**
     * Takes the position from the list as shown at the call, so it must be called once the list
     * holds the book.
     */
    private fun row(bookId: Int) = MyShelfItemViewModel(bookId, position(bookId))
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Before
    fun showShelf() {
        // Two issues of one series join the user's shelf, which the app groups into a pack.
        val books = storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject.getAsJsonArray("books")
        // Drops any 105 already in the first shelf list so the added issue is not listed twice.
        books.filter { it.asJsonObject["book_id"].asInt == 105 }.forEach { books.remove(it) }
        for ((id, issue) in listOf(104 to 1, 105 to 2)) {
            books.add(JsonParser.parseString("""{"version": 3, "book_id": $id, "book_name": "Harbor Tales $issue", "series_id": 30,
                "series_name": "Harbor Tales", "series_issue_id": $issue, "file_type": "meb", "buy_date": "2024-04-0$issue 10:00:00"}"""))
        }
        server = startStoreSignedIn(storeServer)
        // Set before the sync and the activity start, so the first list drawn is already in
        // buy-date order.
        getSettingManager().setCurrentSortMode(SortMode.BUY_DATE)
        syncShelf()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.tab_shelf).performClick()
        fragment = controller.get().supportFragmentManager.fragments.single() as MyShelfFragment
        awaitMain { shown.isNotEmpty() }
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop(0)
    }

    @Test
    fun theShelfListsTheBooksWithTheSeriesAsAPackUnderItsHeader() {
        assertEquals("My Shelf", text(R.id.my_shelf_header))
        // Five counts every book, both pack members included, though only four rows show: the pack
        // and 101 to 103.
        assertEquals("5", text(R.id.my_shelf_count))
        val pack = shown.single { it is BookPack } as BookPack
        assertEquals(listOf(104, 105), pack.books.map { it.bookId }.sorted())
        assertEquals(listOf(101, 102, 103), shown.filter { it !is BookPack }.map { it.bookId }.sorted())
    }

    @Test
    fun aRedrawAskedWhilePausedHappensOnResume() {
        // Newest purchase first, with the pack, whose id is the negative -5, leading.
        assertEquals(listOf(-5, 103, 102, 101), shown.map { it.bookId })
        controller.pause()
        getSettingManager().setCurrentSortMode(SortMode.BOOK_NAME)
        // Sleeping and idling gives any redraw the sort change asks for time to run; the unchanged
        // list shows the redraw waits for resume.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(-5, 103, 102, 101), shown.map { it.bookId })
        controller.resume()
        awaitMain { shown[1].bookId == 102 }
        assertEquals(listOf(-5, 102, 103, 101), shown.map { it.bookId })
    }

    @Test
    fun searchingShowsTheMatchingBooksOnly() {
        fragment.requireView().findViewById<EditText>(R.id.my_shelf_search).setText("river")
        awaitMain { shown.size == 1 }
        assertEquals(listOf(101), shown.map { it.bookId })
        assertEquals("Search results for \"river\"", text(R.id.my_shelf_header))

        presenter.clearSearchText()
        // Clearing the search brings back all four rows and the plain header.
        awaitMain { shown.size == 4 }
        assertEquals("My Shelf", text(R.id.my_shelf_header))
    }

    @Test
    fun filteringByCategoryShowsThatCategorysBooks() {
        presenter.showFilterDialog(fragment.requireView())
        // Picks Travel by its label rather than by a fixed position.
        val labels = (0 until dialog().listView.adapter.count).map { dialog().listView.adapter.getItem(it).toString() }
        shadowOf(dialog()).clickOnItem(labels.indexOf("Travel"))
        awaitMain { shown.size == 1 }
        assertEquals(listOf(102), shown.map { it.bookId })
        assertEquals("My Shelf: Travel", text(R.id.my_shelf_header))
    }

    @Test
    fun aNewSortOrderOrViewModeRedrawsTheShelf() {
        presenter.showSortDialog()
        shadowOf(dialog()).clickOnItem(SortMode.BOOK_NAME.ordinal)
        // By name 102 moves ahead of 103, while the pack stays first.
        awaitMain { shown.map { it.bookId } == listOf(-5, 102, 103, 101) }
        assertEquals(listOf(-5, 102, 103, 101), shown.map { it.bookId })

        presenter.showViewModeDialog()
        shadowOf(dialog()).clickOnItem(ShelfViewMode.GRID.ordinal)
        // The choice is stored in settings and the list takes a grid layout manager at once, with
        // no wait.
        assertEquals(ShelfViewMode.GRID.getData(), getSettingManager().getShelfViewMode())
        assertTrue(fragment.requireView().findViewById<RecyclerView>(R.id.my_shelf_list).layoutManager is GridLayoutManager)
    }

    @Test
    fun aTappedPackOpensWithABackItemAndBackClosesIt() {
        presenter.onItemTapped(row(-5))
        awaitMain { shown.size == 3 }
        // An open pack lists a back item with id -6 before issues 104 and 105; the header names
        // the series and the count covers only the pack's two books.
        assertEquals(listOf(-6, 104, 105), shown.map { it.bookId })
        assertEquals("Harbor Tales", text(R.id.my_shelf_header))
        assertEquals("2", text(R.id.my_shelf_count))

        // Back closes the open pack and returns true; at the top level there is nothing to close
        // and it returns false.
        assertTrue(presenter.handleBackPressed())
        awaitMain { shown.size == 4 }
        assertFalse(presenter.handleBackPressed())
    }

    @Test
    fun aTappedBookIsHandedToTheSystemToView() {
        presenter.onItemTapped(row(101))
        val activity = shadowOf(controller.get())
        awaitMain { activity.peekNextStartedActivity() != null }
        val intent = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The viewed file's path ends in the book id's folder and an id-named .meb file.
        assertTrue(intent.data.toString().endsWith("/101/101.meb"))
    }

    @Test
    fun anExpiredBookIsBlockedWithAMessage() {
        // 103 is the shelf's expired book: tapping it shows a dialog and starts no activity.
        assertTrue(presenter.isBookExpired(shown[position(103)]))
        presenter.onItemTapped(row(103))
        awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertTrue(dialog().isShowing)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun tappingDownloadQueuesTheBook() {
        // Paused, so the queued download stays in the queue to be seen.
        getMebDownloadManager().pause()
        presenter.onBookClicked(row(102))
        try {
            assertNotNull(getMebDownloadManager().getDownloader(102))
        } finally {
            getMebDownloadManager().reset()
            getMebDownloadManager().resume()
        }
    }

    @Test
    fun withoutNetworkATapDownloadsNothing() {
        val connectivity = controller.get().getSystemService(android.net.ConnectivityManager::class.java)
        // With no active network the tap queues no download and shows a dialog instead.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        presenter.onBookClicked(row(102))
        assertNull(getMebDownloadManager().getDownloader(102))
        assertTrue(dialog().isShowing)
    }

    @Test
    fun selectAllSelectsEveryShownItemAndDeselectAllNone() {
        presenter.enterSelectionMode()
        presenter.selectAll()
        val viewModel = fragment.getBookViewModel()
        // Every shown row is selected, the pack included, in shown order.
        assertEquals(shown, viewModel.getSelectedBooks().toList())
        assertTrue(viewModel.getAllSelected().get())

        presenter.deselectAll()
        assertTrue(viewModel.getSelectedBooks().isEmpty())
        assertFalse(viewModel.getHasSelection().get())
    }

    @Test
    fun moveToCloudFromTheMenuTakesTheBookOffTheShelfOnceConfirmed() {
        presenter.onItemAction(BookMenuItemViewModel(BookMenuAction.MOVE_TO_CLOUD, position(102)))
        // The move waits for confirmation, and the positive button goes ahead.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until 102 has left a redrawn, non-empty list; the book manager then no longer
        // holds it, and the count drops from 5 to 4.
        awaitMain { position(102) < 0 && shown.isNotEmpty() }
        assertNull(getMyBookManager().getBook(102))
        assertEquals("4", text(R.id.my_shelf_count))
    }

    @Test
    fun addingToTheWishListReachesTheServer() {
        presenter.onAddToWishListClicked(shown[position(101)])
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The Quiet River is added to wish list", ShadowToast.getTextOfLatestToast())
        // The server recorded the book in its first wish list, and the app stored it in its local
        // wishlist table too.
        val lists = storeServer.data.getAsJsonObject("wishLists").getAsJsonArray("lists")[0].asJsonObject
        assertTrue(lists.getAsJsonArray("wish_list").any { it.asJsonObject["book_id"].asInt == 101 })
        assertTrue(DatabaseUtil.read { rawQuery("SELECT 1 FROM wishlist WHERE book_id = 101", null).use { it.moveToFirst() } })

        // The store does not know this book: the user is told why it was not added.
        presenter.onAddToWishListClicked(Book2(999).apply { bookName = "Unknown" })
        // The failure toast carries the server's reason.
        awaitMain { ShadowToast.getTextOfLatestToast().startsWith("fail") }
        assertEquals("fail to add Unknown to wish list: Book not found", ShadowToast.getTextOfLatestToast())
    }
}
