/*
 * Drives BuffetTabFragment inside a bare FragmentActivity against a fresh StoreServer, whose
 * buffet data a test may edit before opening the tab. openLoadedTab waits until every BookType row
 * holds at least one book. Rows are read through the view model's item for each BookType, whose
 * adapter holds the books and possibly a trailing BookItemViewModel that loads the next page.
 * Tests then call presenter methods or a row callback and wait on the main looper for the rows,
 * the member text or a second fragment to change.
 */
package com.belroto.meb.store.mainstore.buffet

import androidx.fragment.app.FragmentActivity
import com.belroto.meb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storeserver.StoreServer
import unnamed.BookAdapterItem
import unnamed.BookItemViewModel
import unnamed.BookType
import unnamed.MemberInfoItem
import unnamed.ShortcutCategory
import unnamed.awaitMain
import unnamed.startStoreSignedIn
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The buffet tab as the app joins it: fragment, presenter and view model, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BuffetTabFragmentTest {

    private val store = StoreServer()
    /**
     * Started while the test instance is built and stopped with no delay in stopTheServer.
     */
    private val server = startStoreSignedIn(store)
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val tab = BuffetTabFragment()

    @After
    fun stopTheServer() = server.stop(0)

    private fun waitFor(condition: () -> Boolean) {
        // The condition is checked again after awaitMain, so a timeout fails with "timed out".
        awaitMain(condition)
        assertTrue("timed out", condition())
    }

    private fun openLoadedTab() {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // BookType.all() includes AllBook as well as the named types, so every one of them must be
        // filled before a test goes on.
        waitFor { BookType.all().all { names(it).isNotEmpty() } }
    }

    /**
     * The of parameter lets the same helper read a second fragment opened from a row title; the !!
     * throws if that fragment has no item for the type.
     */
    private fun items(type: BookType, of: BuffetTabFragment = tab) = of.viewModel.getItemForBookType(type)!!.adapter.items

    private fun names(type: BookType) = items(type).filterIsInstance<BookAdapterItem>().map { it.book.bookName }

    @Test
    fun rowsFillWithTheMostReadBooksOfEachTypeAndThenTheCategories() {
        openLoadedTab()
        assertEquals(listOf("The Quiet Harbour", "Glass Orchard", "The Last Ferry", "Iron Garden"), names(BookType.Novel))
        assertEquals(listOf("Paper Moons", "A Map of Rain", "Jade River"), names(BookType.RomanceNovel))
        assertEquals(listOf("Moon Academy 1", "Moon Academy 2"), names(BookType.Cartoon))
        assertEquals(listOf("Salt and Ash"), names(BookType.CuLiterature))
        assertEquals(listOf("Moon Academy 1", "The Quiet Harbour", "Paper Moons"), names(BookType.AllBook).take(3))
        // AllBook shows a first page of 10 books, and the next-page tap brings it to 14, ending
        // with "Jade River".
        assertEquals(10, names(BookType.AllBook).size)
        tab.presenter.onClickTapToRetryBookCell(items(BookType.AllBook).last() as BookItemViewModel)
        waitFor { names(BookType.AllBook).size == 14 }
        assertEquals("Jade River", names(BookType.AllBook).last())
        // Categories fill after the book rows, so they get their own wait.
        waitFor { tab.viewModel.categoryItem.adapter.items.filterIsInstance<ShortcutCategory>().map { it.name } == listOf("Thrillers", "Manga") }
        assertTrue(tab.viewModel.itemList.first() is MemberInfoItem)
    }

    @Test
    fun membershipEndingSoonShowsItsDaysLeft() {
        // The end is three days ahead minus one minute (259,200,000 − 60,000 ms), so just under
        // three days remain, and the expected text says 3.
        val end = Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L - 60_000)
        // Written to the expireDate of member "7" in local time, using the same pattern the
        // expected date is formatted from.
        store.data.getAsJsonObject("buffet").getAsJsonObject("members").getAsJsonObject("7")
            .addProperty("expireDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(end))
        openLoadedTab()
        // Expected text with "Buffet Plus", 3 days and the end date formatted as "d MMM yyyy".
        val expected = activity.getString(R.string.store_buffet_member_due_soon, "Buffet Plus", 3, SimpleDateFormat("d MMM yyyy", Locale.US).format(end))
        waitFor { tab.viewModel.memberInfoItem.text == expected }
    }

    @Test
    fun rowTitleTapOpensTheBooksOfItsType() {
        openLoadedTab()
        // Invoking the row's title callback opens a second BuffetTabFragment for romance novels.
        tab.viewModel.romanceNovelItem.callback!!()
        // Any BuffetTabFragment other than tab counts as the opened one.
        val opened = { activity.supportFragmentManager.fragments.filterIsInstance<BuffetTabFragment>().singleOrNull { it !== tab } }
        waitFor { opened()?.view != null }
        val shown = { opened()!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.storeList).adapter!!.itemCount }
        // The opened list shows the same three romance novels as the row.
        waitFor { shown() == 3 }
        assertEquals(3, items(BookType.RomanceNovel, opened()!!).size)
    }

    @Test
    fun resetEmptiesTheRowsAndReloadsThem() {
        openLoadedTab()
        tab.presenter.refreshPage()
        // refreshPage empties every row before returning, so this is asserted without waiting;
        // only the reload is waited for.
        assertTrue(BookType.all().all { items(it).isEmpty() })
        waitFor { BookType.all().all { names(it).isNotEmpty() } }
    }
}
