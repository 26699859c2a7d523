/*
 * Starts the app after adding two 1.5 GB issues of one series to the store's shelf, then opens My
 * Shelf. It works the shelf through the RecyclerView's view holders. Helpers find a book's row
 * once it is laid out, read its state text, read or tap the latest AlertDialog's list, and list a
 * book's downloaded files. Tests download a book from its row, and open the long-tap menus for a
 * book and for the pack row with bookId -5. They also refuse a selection larger than the free
 * space, select all after a partial selection, and archive a book and move it back. The last test
 * moves a selected pack to the cloud after a sort and a search.
 */
package unnamed

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.MainActivity
import com.belroto.meb.R
import com.belroto.meb.myshelf.view.dialog.managebook.ManageBookDialog
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import storeserver.StoreServer
import java.io.File

/** My Shelf's rows after the app's start: a downloaded book's state and menu, a pack's menu, select all, the selection's storage check, and moves that keep the books. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class MyShelfBookActionsTest {

    companion object {
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            // Two issues of one series join the user's shelf, which the app groups into a pack; 1.5 GB each.
            val storeServer = StoreServer()
            // The issue number fills the name, the series_issue_id and the day of buy_date, so 106
            // is issue 1 bought on day 01.
            val books = storeServer.data.getAsJsonArray("mybooks")[0].asJsonObject.getAsJsonArray("books")
            for ((id, issue) in listOf(106 to 1, 107 to 2)) {
                books.add(JsonParser.parseString("""{"version": 3, "book_id": $id, "book_name": "Harbor Tales $issue", "series_id": 30,
                    "series_name": "Harbor Tales", "series_issue_id": $issue, "file_type": "meb", "buy_date": "2024-05-0$issue 10:00:00",
                    "book_file_size": 1500000000}"""))
            }
            server = startStoreForTheApp(storeServer)
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() = stopStoreForTheApp(server)
    }

    private lateinit var activity: MainActivity
    /**
     * A getter, because the activity is replaced before each test.
     */
    private val fragment get() = activity.supportFragmentManager.fragments.single() as MyShelfFragment
    private val shown get() = fragment.getBookViewModel().getBooks().value.orEmpty()
    private val selected get() = fragment.getBookViewModel().getSelectedBooks()

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /** The row of [bookId] once the list is laid out. */
    private fun row(bookId: Int): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.my_shelf_list)
        val position = shown.indexOfFirst { it.bookId == bookId }
        // Waits until no layout is pending and the holder for the row's position exists. A bookId
        // that is not shown gives position -1.
        awaitMain { !list.isLayoutRequested && list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun state(bookId: Int) = row(bookId).findViewById<TextView>(R.id.my_shelf_item_state).text.toString()

    /**
     * The items of the latest AlertDialog's list adapter as text, in adapter order.
     */
    private fun menu(): List<String> = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.adapter
        .let { adapter -> (0 until adapter.count).map { adapter.getItem(it).toString() } }

    /** Taps [position] in the list of the latest dialog. */
    private fun choose(position: (count: Int) -> Int) = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        .let { shadowOf(it).clickOnItem(position(it.listView.adapter.count)) }

    private fun bookFile(bookId: Int) = File(BookFilePaths.getPath(bookId)).listFiles().orEmpty().toList()

    private fun hasRow(bookId: Int) = DatabaseUtil.read {
        // True when at least one mybooks row has the id, since moveToFirst is false on an empty
        // cursor.
        rawQuery("SELECT 1 FROM mybooks WHERE book_id = ?", arrayOf(bookId.toString())).use { it.moveToFirst() }
    }

    @Before
    fun showTheShelf() {
        activity = startMainActivity()
        tap(R.id.tab_shelf)
        // Setup waits for five shown items, with the two added issues among them as one pack.
        awaitMain { shown.size == 5 }
    }

    @After
    fun newProcessNext() = forgetTheProcess()

    private fun downloadFromTheRow(bookId: Int) {
        assertEquals(View.VISIBLE, row(bookId).findViewById<View>(R.id.my_shelf_item_download).visibility)
        row(bookId).findViewById<View>(R.id.my_shelf_item_download).performClick()
        awaitMain { state(bookId) == "Downloaded" }
    }

    @Test
    fun aDownloadedRowReadsDownloadedAndOffersToDeleteTheFile() {
        downloadFromTheRow(102)
        // After the download, 102 has exactly one file of 1,024,000 bytes.
        assertEquals(listOf(1024000L), bookFile(102).map { it.length() })
        assertEquals("Downloaded", state(102))
        assertEquals(View.GONE, row(102).findViewById<View>(R.id.my_shelf_item_download).visibility)
        row(102).performLongClick()
        assertTrue(menu().toString(), "Delete file from device" in menu() && "Download again" in menu())
    }

    @Test
    fun aPacksLongTapGivesItsMenu() {
        row(-5).performLongClick()
        assertEquals(listOf("Move to cloud", "Delete", "More from this series"), menu())
    }

    @Test
    fun selectedBooksTogetherLargerThanTheFreeSpaceAreNotDownloaded() {
        // 1 GiB free; the pack's two books need 3 GB together, more than an Int holds.
        ShadowStatFs.registerStats(activity.filesDir, 262144, 262144, 262144)
        // The download manager is paused for this test and is reset and resumed in finally, so the
        // state it is left in does not reach later tests.
        getMebDownloadManager().pause()
        try {
            tap(R.id.my_shelf_select)
            row(-5).performClick()
            tap(R.id.my_shelf_download_selected)
            // No downloader exists for 106, so the selection was refused before a download was set
            // up.
            assertNull(getMebDownloadManager().getDownloader(106))
            assertEquals("Not enough storage: 2861.0 MB needed, 1024.0 MB free.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        } finally {
            getMebDownloadManager().reset()
            getMebDownloadManager().resume()
        }
    }

    @Test
    fun selectAllAfterAPartialSelectionSelectsEachShownBookOnce() {
        tap(R.id.my_shelf_select)
        row(101).performClick()
        row(102).performClick()
        assertEquals(2, selected.size)
        // Select all after two picks must not add 101 and 102 a second time. The selection ends
        // equal to the shown set, five items.
        tap(R.id.my_shelf_select_all)
        assertEquals(shown.toSet(), selected)
        assertEquals(5, selected.size)
    }

    @Test
    fun archiveAndMoveToShelfKeepTheBooksRowAndFile() {
        downloadFromTheRow(102)
        // Both actions run on the same downloaded book in turn. After each one, its database row,
        // its 1,024,000-byte file and its place on the shown list must remain.
        for (action in listOf(ManageAction.Archive, ManageAction.MoveToShelf)) {
            tap(R.id.my_shelf_select)
            row(102).performClick()
            tap(R.id.my_shelf_manage)
            // The shown list is compared by identity below, so a new list instance marks that the
            // action's refresh has happened.
            val before = shown
            (ShadowDialog.getLatestDialog() as ManageBookDialog).presenter.showManageDialog(ManageDialogViewModel(ManageBookAction.Apply(action)))
            awaitMain { shown !== before }
            assertTrue(hasRow(102))
            assertEquals(listOf(1024000L), bookFile(102).map { it.length() })
            assertTrue(shown.any { it.bookId == 102 })
        }
    }

    @Test
    fun aSelectedPackStaysTickedAcrossASortAndItsBooksMoveToTheCloudOnce() {
        tap(R.id.my_shelf_select)
        row(-5).performClick()
        val menu = shadowOf(activity).optionsMenu
        // The sort item is found by its title string. The sort is then chosen by
        // SortMode.BOOK_NAME's ordinal as the position in the dialog's list.
        val sort = (0 until menu.size()).map(menu::getItem).first { it.title == activity.getString(R.string.myshelf_sort) }
        shadowOf(activity).clickMenuItem(sort.itemId)
        val before = shown
        choose { SortMode.BOOK_NAME.ordinal }
        awaitMain { shown !== before }
        // The pack must still be ticked once the list has been rebuilt in the new order.
        assertTrue(row(-5).findViewById<CheckBox>(R.id.my_shelf_item_check).isChecked)
        tap(R.id.my_shelf_select_all)
        assertEquals(5, selected.size)
        activity.findViewById<EditText>(R.id.my_shelf_search).setText("Harbor")
        awaitMain { shown.size == 2 }
        row(106).performClick()
        tap(R.id.my_shelf_manage)
        (ShadowDialog.getLatestDialog() as ManageBookDialog).presenter.showManageDialog(ManageDialogViewModel(ManageBookAction.Apply(ManageAction.MoveToCloud)))
        // Confirming empties the shown list. The Show dialog's last choice then lists the books
        // elsewhere, and flattening packs must give 106 and 107, each once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { shown.isEmpty() }
        tap(R.id.my_shelf_show)
        choose { it - 1 }
        awaitMain { shown.isNotEmpty() }
        val ids = shown.flatBookPack().map { it.bookId }
        assertTrue(ids.toString(), ids.containsAll(listOf(106, 107)) && ids.size == ids.toSet().size)
    }
}
