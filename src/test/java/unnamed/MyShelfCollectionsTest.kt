/*
 * Starts the app against a store server shared by the class and drives My Shelf through its views.
 * A row is read as the joined texts of its visible children, and a Show choice is picked by its
 * label. Tests move a book into a collection made from the manage dialog's create row, open a book
 * and find it under Latest read, and browse My Cloud. In My Cloud they open a pack and go back,
 * then move a shelf book into the cloud. Setup waits until the shelf list has more than two rows.
 * After each test, collections are cleared and forgetTheProcess runs.
 */
package unnamed

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.belroto.meb.R
import com.belroto.meb.myshelf.view.dialog.managebook.ManageBookDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** My Shelf's choice of what it shows (the shelf, a collection, the latest read, My Cloud), from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MyShelfCollectionsTest {

    companion object {
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            server = startStoreForTheApp()
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() = stopStoreForTheApp(server)
    }

    private lateinit var fragment: MyShelfFragment

    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * Collects texts depth first, skipping any view that is not VISIBLE together with everything
     * under it. Views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the rows of the list [id], each row's joined. */
    private fun rows(id: Int) = (view(id) as ViewGroup).let { list -> (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") } }

    /**
     * Taps the first direct child of the list whose joined text contains text. first throws if no
     * row matches.
     */
    private fun tapRow(id: Int, text: String) {
        val list = view(id) as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it).joinToString(" ") }.performClick()
    }

    /** Taps Show and chooses [label]. */
    private fun choose(label: String) {
        view(R.id.my_shelf_show).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val adapter = dialog.listView.adapter
        // The position is the index of the item whose toString equals label exactly.
        shadowOf(dialog).clickOnItem((0 until adapter.count).map { adapter.getItem(it).toString() }.indexOf(label))
    }

    /** Selects the book [title] on the shown shelf and opens the manage dialog; its list. */
    private fun manage(title: String): ListView {
        view(R.id.my_shelf_select).performClick()
        tapRow(R.id.my_shelf_list, title)
        assertTrue(view(R.id.my_shelf_manage).isShown)
        view(R.id.my_shelf_manage).performClick()
        // The manage dialog's list is the first child of its content view.
        return (ShadowDialog.getLatestDialog() as ManageBookDialog).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
    }

    /**
     * performItemClick gets a new row view from the adapter, not the one on screen.
     */
    private fun ListView.tap(position: Int) = performItemClick(adapter.getView(position, null, this), position, 0)

    @Before
    fun showShelf() {
        val activity = startMainActivity()
        activity.findViewById<View>(R.id.tab_shelf).performClick()
        fragment = activity.supportFragmentManager.fragments.single() as MyShelfFragment
        awaitMain { rows(R.id.my_shelf_list).size > 2 }
    }

    @After
    fun dropCollections() {
        DatabaseUtil.write {
            // Books go back to collection 0 before the collection tables are emptied, so the next
            // test sees no collections.
            execSQL("UPDATE mybooks SET collection_id = 0")
            execSQL("DELETE FROM collection_books")
            execSQL("DELETE FROM collections")
        }
        forgetTheProcess()
    }

    @Test
    fun aBookMovedIntoANewCollectionFromTheCreateRowShowsWhenThatCollectionIsChosen() {
        val list = manage("Night Trains")
        // After the first tap, row 0 of the list is the create row, labelled "New collection". The
        // second tap on it makes a collection, and the book leaves the shown shelf.
        list.tap(0)
        assertTrue(list.adapter.getItem(0) is CreateCollectionItem)
        assertEquals("New collection", texts(list.adapter.getView(0, null, list)).single())
        list.tap(0)
        awaitMain { rows(R.id.my_shelf_list).none { "Night Trains" in it } }
        assertFalse(rows(R.id.my_shelf_list).any { "Night Trains" in it })

        // The collection made from the create row is offered in Show as "New collection 1", and
        // choosing it shows one row and sets the header.
        choose("New collection 1")
        awaitMain { rows(R.id.my_shelf_list).size == 1 }
        assertTrue(rows(R.id.my_shelf_list).single().contains("Night Trains"))
        assertEquals("New collection 1", text(R.id.my_shelf_header))
    }

    @Test
    fun latestReadListsTheOpenedBook() {
        // Tapping the row opens the book, and that open is what puts it under Latest read.
        tapRow(R.id.my_shelf_list, "The Quiet River")
        choose("Latest read")
        awaitMain { text(R.id.my_shelf_header) == "Latest read" }
        assertEquals(listOf(101), fragment.getBookViewModel().getBooks().value.orEmpty().map { it.bookId })
        assertTrue(rows(R.id.my_shelf_list).single().contains("The Quiet River"))
    }

    @Test
    fun myCloudListsTheServersCloudBooksAPackOpensToItsBooksAndAMovedBookJoins() {
        choose("My Cloud")
        awaitMain { rows(R.id.my_shelf_cloud).size == 2 }
        assertEquals(listOf("Lighthouse Letters", "Winter Gardens"), rows(R.id.my_shelf_cloud))
        assertFalse(view(R.id.my_shelf_list).isShown)
        // The count reads 3 while two rows are shown, because the pack holds two books.
        assertEquals("3", text(R.id.my_shelf_count))

        tapRow(R.id.my_shelf_cloud, "Lighthouse Letters")
        awaitMain { rows(R.id.my_shelf_cloud).size == 3 }
        // Opening the pack replaces the rows with a Back row and the pack's two issues.
        assertEquals(listOf("Back", "Lighthouse Letters 1", "Lighthouse Letters 2"), rows(R.id.my_shelf_cloud))
        tapRow(R.id.my_shelf_cloud, "Back")
        awaitMain { rows(R.id.my_shelf_cloud).size == 2 }

        choose("My Shelf")
        awaitMain { view(R.id.my_shelf_list).isShown }
        // Item 2 of the manage list brings up a confirmation. Its positive button moves the book
        // into My Cloud, where it is listed after the two server entries.
        manage("Voices of the Coast").tap(2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { rows(R.id.my_shelf_list).none { "Voices of the Coast" in it } }
        choose("My Cloud")
        awaitMain { rows(R.id.my_shelf_cloud).size == 3 }
        assertEquals(listOf("Lighthouse Letters", "Winter Gardens", "Voices of the Coast"), rows(R.id.my_shelf_cloud))
    }
}
