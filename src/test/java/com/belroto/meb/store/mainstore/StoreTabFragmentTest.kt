/*
 * Drives StoreTabFragment inside a bare FragmentActivity under Robolectric, against a fresh
 * StoreServer whose JSON in store.data some tests edit before opening the tab. Each test opens the
 * tab and waits on the main looper until the rows it needs hold books. It then calls a presenter
 * method, such as a refresh, a next-page tap, an ignore, a banner tap or a book tap, and waits
 * again for the view model's rows, the server's data or a detail fragment to change. Rows are
 * reached through the view model's cache list for a CacheType, so the row helpers only work once
 * that row exists.
 */
package com.belroto.meb.store.mainstore

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.adapteritem.StoreShortcutListRecyclerView
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storeserver.StoreServer
import unnamed.AppConfig
import unnamed.BannerPageItem
import unnamed.BookAdapterItem
import unnamed.BookItemViewModel
import unnamed.CacheType
import unnamed.DatabaseUtil
import unnamed.PromotionBook
import unnamed.SuggestCategoryViewModel
import unnamed.awaitMain
import unnamed.startStoreSignedIn
import java.net.ServerSocket

/** The store tab as the app joins it: fragment, presenter and view model, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StoreTabFragmentTest {

    private val store = StoreServer()
    /**
     * Started while the test instance is built, so every test gets its own running server, and
     * stopTheServer stops it with no delay.
     */
    private val server = startStoreSignedIn(store)
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val tab = StoreTabFragment()

    @After
    fun stopTheServer() = server.stop(0)

    private fun waitFor(condition: () -> Boolean) {
        // awaitMain may return while the condition is still false, so it is checked again and a
        // timeout fails here with a clear message rather than at a later assert.
        awaitMain(condition)
        assertTrue("timed out", condition())
    }

    /**
     * commitNow adds the fragment synchronously, so tab.viewModel and tab.presenter are usable as
     * soon as this returns.
     */
    private fun openTab() = activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()

    private fun openLoadedTab() {
        openTab()
        // Only the New and Promotion rows are waited for; shortcut rows can still be loading, so
        // tests that need them wait for them separately.
        waitFor { books(CacheType.New).isNotEmpty() && books(CacheType.Promotion).isNotEmpty() }
    }

    private fun items(type: CacheType) =
        (tab.viewModel.getCacheListViewModel(type)!!.callback as StoreRecyclerViewHorizontalWithTitleAdapterItem).adapter.items

    /**
     * Drops the non-book entries, such as the trailing BookItemViewModel cell that loads the next
     * page.
     */
    private fun books(type: CacheType) = items(type).filterIsInstance<BookAdapterItem>()

    private fun names(type: CacheType) = books(type).map { it.book.bookName }

    /** Puts books [ids] of [categoryId] in the stand-in's [condition] row. */
    private fun addBooks(ids: IntRange, categoryId: Int, condition: String) = ids.forEach {
        // For example, addBooks(101..105, 11, "new") appends "Book 101" to "Book 105" in category
        // 11, each priced 50.0 and listed under "new".
        store.data.getAsJsonObject("store").getAsJsonArray("books").add(JsonParser.parseString(
            """{"book_id": $it, "book_name": "Book $it", "category_id": $categoryId, "book_baht_price": 50.0, "conditions": ["$condition"]}"""
        ))
    }

    /**
     * Null until exactly one BookDetailMainFragment with a view is present; singleOrNull also
     * gives null if two were opened.
     */
    private fun detail(id: Int) = activity.supportFragmentManager.fragments.filterIsInstance<BookDetailMainFragment>()
        .singleOrNull()?.view?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun sectionsLoadAndRowsHoldTheServersBooks() {
        openLoadedTab()
        // The first page holds 10 books, followed by a BookItemViewModel cell that asks for the
        // next page when tapped.
        assertEquals(10, books(CacheType.New).size)
        assertTrue(items(CacheType.New).last() is BookItemViewModel)
        assertEquals(listOf("Salt and Ash", "Bright Hollow"), names(CacheType.Promotion))
        // Collects the category tiles from every horizontal row in the list, not from a single
        // CacheType.
        val tiles = tab.viewModel.itemList.filterIsInstance<StoreRecyclerViewHorizontalWithTitleAdapterItem>()
            .flatMap { it.adapter.items }.filterIsInstance<SuggestCategoryViewModel>().map { it.title }
        assertEquals(listOf("Top paid", "Hall of fame", "Recommended"), tiles)
        val shortcutRows = { tab.viewModel.itemList.filterIsInstance<StoreShortcutListRecyclerView>().map { it.title } }
        // Shortcut rows arrive after the first rows, so they get their own wait.
        waitFor { shortcutRows() == listOf("New in Thrillers", "New in Manga") }
    }

    @Test
    fun serverRefusalShowsTheLoadError() {
        // Replaces the stored token before the tab opens, so the server refuses the request and
        // the status text shows store_load_error.
        DatabaseUtil.write { execSQL("UPDATE users SET token = 'expired-token'") }
        openTab()
        val status = { tab.requireView().findViewById<TextView>(R.id.storeStatus).text.toString() }
        waitFor { status().isNotEmpty() }
        assertEquals(activity.getString(R.string.store_load_error), status())
    }

    @Test
    fun bannersLoadAndABookBannersTapOpensItsDetail() {
        openLoadedTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.storeList)
        // The banners are the rowList of the first child of storeList; this stays null until that
        // child is laid out.
        val banners = { (list.getChildAt(0)?.findViewById<RecyclerView>(R.id.rowList)?.adapter as? BindableRecyclerViewAdapter)?.items }
        waitFor { banners()?.size == 2 }
        // Calls the presenter directly with the first banner instead of performing a click on the
        // page.
        tab.presenter.onPageClick(0, banners()!![0] as BannerPageItem)
        waitFor { detail(R.id.detailTitle) == "The Quiet Harbour" }
    }

    @Test
    fun nextPageIsAppendedToTheRow() {
        openLoadedTab()
        // Tapping the trailing cell fetches the next page, so the row goes from 10 to 15 books and
        // no longer ends in a loading cell.
        tab.presenter.onClickTapToRetryBookCell(items(CacheType.New).last() as BookItemViewModel)
        waitFor { books(CacheType.New).size == 15 }
        assertEquals("Easy Thai Cooking", names(CacheType.New).last())
        assertTrue(items(CacheType.New).last() is BookAdapterItem)
    }

    @Test
    fun ignoredBookLeavesTheRowAndTheServersList() {
        openLoadedTab()
        assertEquals(listOf("Northern Lines", "The Last Ferry", "Iron Garden"), names(CacheType.YouMayAlsoLike))
        // Ignores "Northern Lines" at index 0; the row must drop it, and the server's ignored
        // entry keyed "7" must then list only book 4.
        tab.presenter.onClickIgnoreBook(books(CacheType.YouMayAlsoLike).first(), 0)
        waitFor { names(CacheType.YouMayAlsoLike) == listOf("The Last Ferry", "Iron Garden") }
        val hidden = store.data.getAsJsonObject("store").getAsJsonObject("ignored").getAsJsonObject("7")
        assertEquals("[4]", hidden.getAsJsonArray("books").toString())
    }

    @Test
    fun countdownKeepsTickingAfterARefresh() {
        openLoadedTab()
        // Read afresh on every call, because a refresh replaces the PromotionBook objects.
        val timer = { (books(CacheType.Promotion).first().book as PromotionBook).countTimer }
        val before = timer()
        tab.presenter.refreshPage()
        // Waits for a different timer object, so the checks below run against the countdown
        // created by the refresh and not the old one.
        waitFor { timer() != null && timer() !== before }
        val start = timer()!!.get()!!
        Thread.sleep(2_200)
        // After 2.2 s of real time, the new timer's value must have moved by at least 1000.
        assertTrue(timer()!!.get()!! - start >= 1_000)
    }

    @Test
    fun aFreeBookWithoutCategoryOrPricesKeepsTheRowsShowing() {
        // Gives the first promotion a benefit of type 2 whose free item has only an id and a name,
        // with no category or prices.
        store.data.getAsJsonObject("store").getAsJsonArray("promotions")[0].asJsonObject.add("promotion_benefit_list",
            JsonParser.parseString("""[{"promotion_benefit_type": 2, "item_id_to_get_free": 9, "item_name": "Iron Garden"}]"""))
        openLoadedTab()
        val promotion = books(CacheType.Promotion).first().book as PromotionBook
        assertTrue(promotion.hasFreeBookBenefit)
        // The missing price reads as 0.0, and the row still loads.
        assertEquals(0.0, promotion.promotionBenefitList!!.single().book!!.priceBaht, 0.0)
    }

    @Test
    fun shortcutsLoadedAgainPageOnFromTheirFirstPage() {
        // Extra category 11 books make the Thrillers shortcut row longer than one page.
        addBooks(101..105, 11, "new")
        openLoadedTab()
        val thrillers = CacheType.Shortcut(11)
        waitFor { tab.viewModel.getCacheListViewModel(thrillers) != null && books(thrillers).size == 10 }
        tab.presenter.onClickTapToRetryBookCell(items(thrillers).last() as BookItemViewModel)
        waitFor { books(thrillers).size == 11 }
        // The current row object is kept so the wait after the refresh can tell when a new row has
        // replaced it.
        val row = tab.viewModel.getCacheListViewModel(thrillers)!!.callback
        tab.presenter.refreshPage()
        // The rebuilt row must start again from the first page of 10 books.
        waitFor { tab.viewModel.getCacheListViewModel(thrillers)?.callback.let { it != null && it !== row } && books(thrillers).size == 10 }
        tab.presenter.onClickTapToRetryBookCell(items(thrillers).last() as BookItemViewModel)
        // The next tap after the refresh must load page two again, not the page after it, so the
        // row grows to 11 and ends with Book 105.
        waitFor { books(thrillers).size == 11 }
        assertEquals("Book 105", names(thrillers).last())
    }

    @Test
    fun aFailedNextPageOfALowerRowLeavesTheRowsAboveAsTheyWere() {
        // Extra YouMayAlsoLike books give that row a second page to request.
        addBooks(201..207, 12, "youmayalsolike")
        openLoadedTab()
        val newBooks = names(CacheType.New)
        val more = items(CacheType.YouMayAlsoLike).last() as BookItemViewModel
        // Points apiHost at a port that ServerSocket(0) has just released, so the next page
        // request cannot connect.
        AppConfig.apiHost = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        tab.presenter.onClickTapToRetryBookCell(more)
        // isLoading returning to false marks the failed request as finished.
        waitFor { !more.isLoading.get() }
        // The failure must not change the New row above or shrink the YouMayAlsoLike row below its
        // first 10 books.
        assertEquals(newBooks, names(CacheType.New))
        assertEquals(10, books(CacheType.YouMayAlsoLike).size)
    }

    @Test
    fun tapOnABookOpensItsDetailWithTitleAndPrice() {
        openLoadedTab()
        // Index 1 of the New row is "Paper Moons", and its detail shows the price formatted as
        // "109.00 THB".
        tab.presenter.onClickBookCell(books(CacheType.New)[1])
        waitFor { detail(R.id.detailTitle) == "Paper Moons" }
        waitFor { detail(R.id.detailPrice) == "109.00 THB" }
    }
}
