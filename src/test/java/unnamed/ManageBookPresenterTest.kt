/*
 * Starts MainActivity on the shelf tab against a signed-in store server. It then drives the
 * manage-book dialog's presenter to move or copy selected books into collections. manage puts
 * books from the book manager into the view model's selection and opens the dialog on an action.
 * showCollection points the view model at a collection, refreshes, and waits for the expected ids.
 * The @After step clears collection ids and both collection tables, then tears down the activity
 * and the server, so each test starts with no collections.
 */
package unnamed

import com.belroto.meb.MainActivity
import com.belroto.meb.myshelf.view.dialog.managebook.ManageBookDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageBookPresenterTest {

    private lateinit var server: com.sun.net.httpserver.HttpsServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: MyShelfFragment
    /**
     * Sorted ids of the books the view model currently shows; empty while the LiveData value is
     * null.
     */
    private val shown get() = fragment.getBookViewModel().getBooks().value.orEmpty().map { it.bookId }.sorted()

    @Before
    fun showShelf() {
        server = startStoreSignedIn()
        // The shelf is synced before the activity starts, and setup waits until the fragment shows
        // at least one book.
        syncShelf()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(com.belroto.meb.R.id.tab_shelf).performClick()
        fragment = controller.get().supportFragmentManager.fragments.single() as MyShelfFragment
        awaitMain { shown.isNotEmpty() }
    }

    @After
    fun stop() {
        DatabaseUtil.write {
            // Books are put back to collection 0 before the collection tables are emptied, so no
            // row points at a deleted collection.
            execSQL("UPDATE mybooks SET collection_id = 0")
            execSQL("DELETE FROM collection_books")
            execSQL("DELETE FROM collections")
        }
        controller.pause().stop().destroy()
        server.stop(0)
    }

    /** Selects [ids] on the shown shelf and opens the manage dialog on [action]. */
    private fun manage(action: ManageBookAction, vararg ids: Int): ManageBookDialog {
        val books = getMyBookManager().getBookList().filter { it.bookId in ids }
        // The books come from the book manager's list, filtered by id. They are added to the view
        // model's selection, which the fragment's presenter then uses to open the dialog.
        fragment.getBookViewModel().getSelectedBooks().addAll(books)
        fragment.presenter.showManageDialog()
        val dialog = ShadowDialog.getLatestDialog() as ManageBookDialog
        // The dialog is switched to the given action through its own presenter, as if that action
        // had been picked in it.
        dialog.presenter.showManageDialog(ManageDialogViewModel(action))
        return dialog
    }

    private fun showCollection(collection: BookCollection, expected: List<Int>) {
        fragment.getBookViewModel().getCollection().value = ShelfCollection.Custom(collection.getCollectionId())
        fragment.presenter.onRefresh()
        awaitMain { shown == expected }
    }

    @Test
    fun movedBooksShowOnTheirCollectionsShelf() {
        val travel = getCollectionManager().createCollection("Travel")!!
        val dialog = manage(ManageBookAction.Move(null), 101, 102)
        dialog.presenter.onCollectionSelected(SelectCollectionViewModel(travel.getCollectionId()))
        // A move to an existing collection closes the dialog. The test with collection 999 expects
        // the dialog to stay open.
        assertFalse(dialog.isShowing)
        showCollection(travel, listOf(101, 102))
        assertTrue(getMyBookManager().getBook(101) != null)
    }

    @Test
    fun copiedBooksStayInTheirCollectionAndJoinTheOther() {
        val travel = getCollectionManager().createCollection("Travel")!!
        val poems = getCollectionManager().createCollection("Poems")!!
        manage(ManageBookAction.Move(null), 101, 102).presenter.onCollectionSelected(SelectCollectionViewModel(travel.getCollectionId()))
        showCollection(travel, listOf(101, 102))
        manage(ManageBookAction.Copy(null), 101, 102).presenter.onCollectionSelected(SelectCollectionViewModel(poems.getCollectionId()))
        showCollection(poems, listOf(101, 102))
        // The copy leaves both books in Travel as well, so Poems and Travel each list 101 and 102.
        showCollection(travel, listOf(101, 102))
    }

    @Test
    fun aCollectionThatDoesNotExistChangesNothing() {
        val dialog = manage(ManageBookAction.Move(null), 101, 102)
        // 999 was never created, so the dialog stays open and both books keep collection id 0.
        dialog.presenter.onCollectionSelected(SelectCollectionViewModel(999))
        assertTrue(dialog.isShowing)
        assertEquals(listOf(0, 0), listOf(101, 102).map { getMyBookManager().getBook(it)!!.collectionId })
    }
}
