package com.belroto.meb.store.buybook

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.belroto.meb.R
import com.belroto.meb.billing.BillingStandIn
import com.belroto.meb.store.mainstore.StoreTabFragment
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.Book2
import unnamed.BookAdapterItem
import unnamed.CacheType
import unnamed.awaitMain
import unnamed.getMyBookManager
import unnamed.getShoppingCart
import unnamed.startStoreSignedIn
import unnamed.syncShelf

/** Buying a book of the store tab: into the cart, then paid at checkout through the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class BuyBookPresenterTest {

    private val server = startStoreSignedIn()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val tab = StoreTabFragment()

    @After
    fun stop() {
        BillingStandIn.paid = false
        server.stop(0)
    }

    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        awaitMain { true }
    }

    /** Buys the second new book from its cell, goes to checkout from the added-to-cart dialog and pays. */
    private fun buyAndPay(): Int {
        syncShelf()
        getShoppingCart().clear()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val cells = {
            (tab.viewModel.getCacheListViewModel(CacheType.New)!!.callback as StoreRecyclerViewHorizontalWithTitleAdapterItem)
                .adapter.items.filterIsInstance<BookAdapterItem>()
        }
        awaitMain { cells().isNotEmpty() }
        val cell = cells()[1]
        tab.presenter.onClickBuyBook(cell.book, cell)
        assertEquals(listOf(cell.book.bookId), getShoppingCart().items.map { it.bookId })
        press(AlertDialog.BUTTON_POSITIVE)
        press(AlertDialog.BUTTON_POSITIVE)
        return cell.book.bookId
    }

    @Test
    fun unpaidCheckoutOrdersNothing() {
        val bookId = buyAndPay()
        assertEquals(activity.getString(R.string.buy_unpaid), ShadowToast.getTextOfLatestToast())
        syncShelf()
        assertFalse(getMyBookManager().hasBook(bookId))
        assertEquals(listOf(bookId), getShoppingCart().items.map { it.bookId })
    }

    @Test
    fun paidCheckoutPutsTheBookOnTheShelfAndTakesItOutOfTheCart() {
        BillingStandIn.paid = true
        val bookId = buyAndPay()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.buy_done), ShadowToast.getTextOfLatestToast())
        assertTrue(getMyBookManager().hasBook(bookId))
        assertTrue(getShoppingCart().items.isEmpty())
    }

    @Test
    fun anAdultFlexiblePricedBookWaitsForTheAgeThenRefusesAPriceBelowItsOwn() {
        getShoppingCart().clear()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val book = Book2(301).apply { priceBaht = 100.0; adultOnly = true; flexiblePricingEnable = true }
        tab.presenter.onBuyBook(book, 0)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
        press(AlertDialog.BUTTON_POSITIVE)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.priceCustom).performClick()
        dialog.findViewById<EditText>(R.id.priceEditText).setText("99")
        dialog.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(activity.getString(R.string.flexible_price_warning), ShadowToast.getTextOfLatestToast())
        assertTrue(getShoppingCart().items.isEmpty())

        dialog.findViewById<EditText>(R.id.priceEditText).setText("150")
        dialog.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(listOf(150.0), getShoppingCart().items.map { it.buyingPrice })
    }
}
