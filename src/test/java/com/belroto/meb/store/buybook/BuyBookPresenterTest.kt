/*
 * Drives purchases through the store tab of MainActivity against a StoreServer shared by the
 * class. Tapping a cell's price or the detail's buy button puts a book in the cart, two positive
 * presses go to checkout and pay, and the server's order list under key "7" shows what was
 * ordered. BillingStandIn.paid decides whether payment succeeds; it is reset after each test
 * together with the process state. Cells are found by walking every view under main_container for
 * the title, whose parent holds the price button and, as its tag, the BookAdapterItem.
 */
package com.belroto.meb.store.buybook

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.MainActivity
import com.belroto.meb.R
import com.belroto.meb.billing.BillingStandIn
import com.belroto.meb.store.mainstore.StoreTabFragment
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storeserver.StoreServer
import unnamed.Book2
import unnamed.BookAdapterItem
import unnamed.DatabaseUtil
import unnamed.PromotionBook
import unnamed.awaitMain
import unnamed.forgetTheProcess
import unnamed.getMyBookManager
import unnamed.getShoppingCart
import unnamed.startMainActivity
import unnamed.startStoreForTheApp
import unnamed.stopStoreForTheApp

/** Buying from the store tab of the app: a cell's price puts the book in the cart, paid at checkout through the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class BuyBookPresenterTest {

    companion object {
        private val store = StoreServer()
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            server = startStoreForTheApp(store)
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() = stopStoreForTheApp(server)
    }

    private lateinit var activity: MainActivity

    /**
     * Every test starts unpaid and in a new process state, whatever the last test set.
     */
    @After
    fun unpaidAndNewProcessNext() {
        BillingStandIn.paid = false
        forgetTheProcess()
    }

    /**
     * Null until the server has stored an order under "7"; ordered turns that into 0 so counts
     * before and after can be compared.
     */
    private fun orders() = store.data.getAsJsonObject("store").getAsJsonObject("orders").getAsJsonArray("7")

    private fun ordered() = orders()?.size() ?: 0

    /**
     * Depth-first, each view before its children, so firstOrNull returns the earliest match in
     * tree order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The price button of the store cell titled [title] (of the Promotions row when [promoted]). */
    private fun priceOf(title: String, promoted: Boolean = false): TextView? = views(activity.findViewById(R.id.main_container))
        .firstOrNull { it.id == R.id.bookTitle && (it as TextView).text == title && (!promoted || ((it.parent as View).tag as BookAdapterItem).book is PromotionBook) }
        ?.let { (it.parent as View).findViewById(R.id.bookPrice) }

    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Lets the work the click posts run before the test reads what changed.
        awaitMain { true }
    }

    /**
     * Starts the app, runs [started], taps the price of the store cell titled [title], goes to checkout
     * from the added-to-cart dialog and pays.
     */
    private fun buyAndPay(title: String, started: () -> Unit = {}) {
        // Cleared before the activity starts, so only lines added here are checked out.
        getShoppingCart().clear()
        activity = startMainActivity()
        started()
        awaitMain { priceOf(title) != null }
        priceOf(title)!!.performClick()
        assertTrue(title in getShoppingCart().items.map { it.bookName })
        // The first positive press goes to checkout from the added-to-cart dialog, and the second
        // pays.
        press(AlertDialog.BUTTON_POSITIVE)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun unpaidCheckoutOrdersNothing() {
        val ordered = ordered()
        buyAndPay("Paper Moons")
        // Unpaid, the cell keeps its price, the toast says buy_unpaid, no order is added and the
        // line stays in the cart.
        assertEquals("109.00 THB", priceOf("Paper Moons")!!.text)
        assertEquals(activity.getString(R.string.buy_unpaid), ShadowToast.getTextOfLatestToast())
        assertEquals(ordered, ordered())
        assertEquals(listOf("Paper Moons"), getShoppingCart().items.map { it.bookName })
    }

    @Test
    fun paidCheckoutOrdersTheCartPutsTheBookOnTheShelfAndEmptiesTheCart() {
        BillingStandIn.paid = true
        buyAndPay("The Quiet Harbour") {
            // A subscription line priced 50 for book 14, added straight to the cart with no view
            // or activity.
            getShoppingCart().addWithDialog(null, Book2(14).apply { bookName = "Moon Academy 2"; buyAsSubscription = true; subsPackageId = 9; buyingPrice = 50.0 }, null)
            // Scrolls the Promotions row into view so its Bright Hollow cell is bound and can be
            // found.
            activity.findViewById<RecyclerView>(R.id.storeList).scrollToPosition(3)
            awaitMain { priceOf("Bright Hollow", promoted = true) != null }
            priceOf("Bright Hollow", promoted = true)!!.performClick()
            // The negative press closes the added-to-cart dialog without going to checkout, so the
            // line waits for the later checkout.
            press(AlertDialog.BUTTON_NEGATIVE)
        }
        awaitMain { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.buy_done) }
        assertEquals(activity.getString(R.string.buy_done), ShadowToast.getTextOfLatestToast())
        val items = orders().last().asJsonObject.getAsJsonArray("items").associate { it.asJsonObject["bookId"].asInt to it.asJsonObject["price"].asDouble }
        // The order holds all three lines at the prices they were added with: book 1 at 99, the
        // promoted book 8 at 169 and the subscription book 14 at 50.
        assertEquals(mapOf(1 to 99.0, 8 to 169.0, 14 to 50.0), items)
        assertTrue(getMyBookManager().hasBook(1))
        assertTrue(getShoppingCart().items.isEmpty())
        // Once the book is owned, the cell reads dialog_open, and tapping it opens the book's file
        // 1.meb.
        assertEquals(activity.getString(R.string.dialog_open), priceOf("The Quiet Harbour")!!.text)
        priceOf("The Quiet Harbour")!!.performClick()
        assertEquals("1.meb", shadowOf(activity).nextStartedActivity.data!!.lastPathSegment)
    }

    @Test
    fun theDetailsBuyButtonPutsTheBookInTheCartAndReadsOpenOncePaid() {
        getShoppingCart().clear()
        activity = startMainActivity()
        awaitMain { priceOf("Paper Moons") != null }
        (priceOf("Paper Moons")!!.parent as View).performClick()
        // Null until the detail's buy button is shown.
        val buy = { activity.findViewById<TextView>(R.id.detailBuy)?.takeIf { it.visibility == View.VISIBLE } }
        awaitMain { buy() != null }
        assertEquals("109.00 THB", buy()!!.text)
        buy()!!.performClick()
        assertEquals(listOf("Paper Moons"), getShoppingCart().items.map { it.bookName })
        assertEquals(activity.getString(R.string.buy_added_to_cart, "Paper Moons"), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        BillingStandIn.paid = true
        press(AlertDialog.BUTTON_POSITIVE)
        press(AlertDialog.BUTTON_POSITIVE)
        // The button changes to dialog_open only after the payment goes through, so the test waits
        // for it.
        awaitMain { buy()!!.text == activity.getString(R.string.dialog_open) }
        assertEquals(activity.getString(R.string.dialog_open), buy()!!.text)
    }

    @Test
    fun aPackagePickedOnTheDetailGoesIntoTheCartAsASubscription() {
        getShoppingCart().clear()
        activity = startMainActivity()
        awaitMain { priceOf("Paper Moons") != null }
        (priceOf("Paper Moons")!!.parent as View).performClick()
        val subscribe = { activity.findViewById<View>(R.id.detailSubscribe)?.takeIf { it.visibility == View.VISIBLE } }
        awaitMain { subscribe() != null }
        subscribe()!!.performClick()
        val packages = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("6 issues: 549.00 THB", packages.adapter.getItem(1))
        // Picking the second package, 6 issues for 549 THB, adds book 2 with package 22 as the
        // cart's single subscription line.
        packages.performItemClick(null, 1, 1)
        val line = getShoppingCart().items.single()
        assertEquals(listOf(2, 22, 549), listOf(line.bookId, line.subsPackageId, line.buyingPrice.toInt()))
        assertTrue(line.buyAsSubscription)
    }

    @Test
    fun signedOutCheckoutTakesNoPayment() {
        BillingStandIn.paid = true
        val taken = BillingStandIn.taken
        val ordered = ordered()
        // Clearing is_current on every users row signs the user out before checkout.
        buyAndPay("Salt and Ash") { DatabaseUtil.write { execSQL("UPDATE users SET is_current = 0") } }
        assertEquals(activity.getString(R.string.buy_sign_in), ShadowToast.getTextOfLatestToast())
        // Neither billing nor the server saw the purchase.
        assertEquals(taken, BillingStandIn.taken)
        assertEquals(ordered, ordered())
    }

    @Test
    fun anAdultFlexiblePricedBookWaitsForTheAgeThenRefusesAPriceBelowItsOwn() {
        getShoppingCart().clear()
        activity = startMainActivity()
        val tab = activity.supportFragmentManager.findFragmentById(R.id.main_container) as StoreTabFragment
        val book = Book2(301).apply { priceBaht = 100.0; adultOnly = true; flexiblePricingEnable = true }
        // Calls the presenter directly with a book priced 100 that is both adult-only and flexibly
        // priced.
        tab.presenter.onBuyBook(book, 0)
        // The age question comes first as an AlertDialog; confirming it opens the price dialog.
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
        press(AlertDialog.BUTTON_POSITIVE)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.priceCustom).performClick()
        dialog.findViewById<EditText>(R.id.priceEditText).setText("99")
        // 99 is below the book's 100, so the price is refused with flexible_price_warning and
        // nothing enters the cart.
        dialog.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(activity.getString(R.string.flexible_price_warning), ShadowToast.getTextOfLatestToast())
        assertTrue(getShoppingCart().items.isEmpty())

        // The dialog stays open after the refusal, so a second price can be submitted; 150 is
        // above 100 and becomes the line's buyingPrice.
        dialog.findViewById<EditText>(R.id.priceEditText).setText("150")
        dialog.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(listOf(150.0), getShoppingCart().items.map { it.buyingPrice })
    }
}
