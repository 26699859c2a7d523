package com.belroto.meb.store.mainstore

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.belroto.meb.R
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storeserver.StoreServer
import unnamed.AppConfig
import unnamed.BannerPageItem
import unnamed.BookAdapterItem
import unnamed.BookItemViewModel
import unnamed.CacheType
import unnamed.DatabaseUtil
import unnamed.PromotionBook
import unnamed.SuggestCategoryViewModel
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class StoreTabFragmentTest {

    private val server = StoreServer().start()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private lateinit var tab: StoreTabFragment

    @Before
    fun pointAtTheServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(StoreServer.sslContext.socketFactory)
        AppConfig.apiHost = "127.0.0.1:${server.address.port}"
    }

    @After
    fun stopTheServer() = server.stop(0)

    private fun signIn(token: String) = DatabaseUtil.write {
        execSQL("INSERT INTO users (user_name, user_id, token, is_current) VALUES ('reader', 7, ?, 1)", arrayOf<Any>(token))
    }

    private fun openTab() {
        tab = StoreTabFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", condition())
    }

    private fun row(type: CacheType) = tab.viewModel.getCacheListViewModel(type)!!.callback as StoreRecyclerViewHorizontalWithTitleAdapterItem

    private fun books(type: CacheType) = row(type).adapter.items.filterIsInstance<BookAdapterItem>().map { it.book.bookName }

    private fun loadedTab(): StoreTabFragment {
        openTab()
        waitFor { books(CacheType.New).isNotEmpty() && books(CacheType.Promotion).isNotEmpty() }
        return tab
    }

    private fun detailTitle(): String? {
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<BookDetailMainFragment>().singleOrNull()
        return detail?.view?.findViewById<TextView>(R.id.detailTitle)?.text?.toString()
    }

    @Test
    fun sectionsLoadAndRowsHoldTheServersBooks() {
        loadedTab()
        assertEquals((1..10).map { "New ${it}" }.size, books(CacheType.New).size)
        assertEquals("The Quiet Harbour", books(CacheType.New).first())
        assertTrue(row(CacheType.New).adapter.items.last() is BookItemViewModel)
        assertEquals(listOf("Salt and Ash", "Bright Hollow"), books(CacheType.Promotion))
        val tiles = tab.viewModel.itemList.filterIsInstance<StoreRecyclerViewHorizontalWithTitleAdapterItem>()
            .flatMap { it.adapter.items }.filterIsInstance<SuggestCategoryViewModel>().map { it.title }
        assertEquals(listOf("Top paid", "Hall of fame", "Recommended"), tiles)
    }

    @Test
    fun serverRefusalShowsTheLoadError() {
        signIn("expired-token")
        openTab()
        val status = { tab.view!!.findViewById<TextView>(R.id.storeStatus).text.toString() }
        waitFor { status().isNotEmpty() }
        assertEquals(activity.getString(R.string.store_load_error), status())
    }

    @Test
    fun bookBannerTapOpensItsDetail() {
        loadedTab()
        val banners = tab.viewModel.itemList.filterIsInstance<unnamed.BannerAdapterItem>().single()
        waitFor { tab.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.storeList).childCount > 0 }
        tab.presenter.onPageClick(0, BannerPageItem(unnamed.BannerViewModel("book", "", "1", false, "quiet-harbour", "")))
        waitFor { detailTitle() == "The Quiet Harbour" }
    }
}
