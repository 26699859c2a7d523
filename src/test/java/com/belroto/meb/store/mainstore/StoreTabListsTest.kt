/*
 * Runs the whole MainActivity under Robolectric against one server shared by every test in the
 * class, started before the first test and stopped after the last. Tests locate rows by the text
 * they show, scrolling the store list until the matching view appears. They then click it and wait
 * on the main looper for the list, the activity title or a dialog to change. forgetTheProcess runs
 * after each test so the next one starts as a fresh process while the server keeps running.
 */
package com.belroto.meb.store.mainstore

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.MainActivity
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.adapteritem.StoreShortcutListRecyclerView
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.BookAdapterItem
import unnamed.CacheType
import unnamed.awaitMain
import unnamed.forgetTheProcess
import unnamed.startMainActivity
import unnamed.startStoreForTheApp
import unnamed.stopStoreForTheApp

/** The store tab of the app: its promotion countdown, and the lists its rows and banners open, with their titles. */
@RunWith(RobolectricTestRunner::class)
class StoreTabListsTest {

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

    /**
     * Each test instance starts its own MainActivity.
     */
    private val activity: MainActivity = startMainActivity()

    @After
    fun newProcessNext() = forgetTheProcess()

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The shown text view reading [text] (and that [where] takes), scrolling the store's list down to it. */
    private fun find(text: String, where: (View) -> Boolean = { true }): TextView? {
        val screen = activity.findViewById<View>(R.id.main_container)
        val list = screen.findViewById<RecyclerView>(R.id.storeList)
        // On each pass it looks for the text among the views already shown, then scrolls one
        // position further and lets the main looper run so newly bound rows are searched next. It
        // gives null if the text never appears.
        for (row in 0..(list.adapter?.itemCount ?: 0)) {
            views(screen).firstOrNull { it is TextView && it.text.toString() == text && where(it) }?.let { return it as TextView }
            list.scrollToPosition(row)
            awaitMain { true }
        }
        return null
    }

    /** The books of the list shown. */
    private fun listed(): List<String> {
        // After a list is opened, main_container holds that list's StoreTabFragment, whose New row
        // carries the listed books. The result is empty if that row does not exist.
        val list = activity.supportFragmentManager.findFragmentById(R.id.main_container) as StoreTabFragment
        val row = list.viewModel.getCacheListViewModel(CacheType.New)?.callback as? StoreRecyclerViewHorizontalWithTitleAdapterItem
        return row?.adapter?.items.orEmpty().filterIsInstance<BookAdapterItem>().map { it.book.bookName.orEmpty() }
    }

    @Test
    fun thePromotionCountdownMovesOnScreen() {
        // bookInfo sits beside the title in the same parent view.
        val info = { title: View -> (title.parent as View).findViewById<TextView>(R.id.bookInfo) }
        // Accepts only a "Salt and Ash" title whose bookInfo is visible, and returns that text,
        // which is the countdown.
        val timeLeft = { find("Salt and Ash") { info(it)?.visibility == View.VISIBLE }?.let { info(it).text.toString() } }
        awaitMain { timeLeft() != null }
        val before = timeLeft()
        // The text changing shows that the countdown ticks on screen.
        awaitMain { timeLeft() != before }
        assertNotEquals(before, timeLeft())
    }

    @Test
    fun aShortcutRowsSeeAllListsItsNewBooksUnderItsTitleUntilClosed() {
        awaitMain { find("New in Thrillers") != null }
        (find("New in Thrillers")!!.parent as View).findViewById<View>(R.id.rowLink).performClick()
        val thrillers = listOf("The Quiet Harbour", "Salt and Ash", "Glass Orchard", "The Last Ferry", "Iron Garden", "Kite Season")
        awaitMain { listed() == thrillers }
        assertEquals(thrillers, listed())
        // The opened list sets the activity title to the category, and going back restores
        // app_name once the looper has run.
        assertEquals("Thrillers", activity.title.toString())
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        awaitMain { true }
        assertEquals(activity.getString(R.string.app_name), activity.title.toString())
    }

    @Test
    fun theShortcutEditorsSaveShowsTheKeptSetWithoutTheOnlyCategoryOfAGroup() {
        val tab = activity.supportFragmentManager.findFragmentById(R.id.main_container) as StoreTabFragment
        val rows = { tab.viewModel.itemList.filterIsInstance<StoreShortcutListRecyclerView>().map { it.title } }
        awaitMain { rows() == listOf("New in Thrillers", "New in Manga") }
        // Opens the category editor dialog from the store list.
        find(activity.getString(R.string.store_my_categories))!!.performClick()
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        awaitMain { editor.listView.childCount == 2 }
        // Taps the second entry; saving then keeps only the Thrillers shortcut row.
        editor.listView.performItemClick(null, 1, 1)
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { rows() == listOf("New in Thrillers") }
        assertEquals(listOf("New in Thrillers"), rows())
    }

    @Test
    fun aSeriesBannerListsTheSeriesBooks() {
        // The banner is found by its visible text, and clicking it opens the series list titled
        // with the series name.
        awaitMain { find("Moon Academy") != null }
        find("Moon Academy")!!.performClick()
        val series = listOf("Moon Academy 1", "Moon Academy 2")
        awaitMain { listed() == series }
        assertEquals(series, listed())
        assertEquals("Moon Academy", activity.title.toString())
    }
}
