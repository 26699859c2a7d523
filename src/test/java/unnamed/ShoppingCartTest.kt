/*
 * Tests the shopping cart against a local store server with a signed-in user. It checks that the
 * cart is saved per user, that a custom price under the book's price is refused, and that a shelf
 * sync removes books the user now owns. Each test signs in before it runs and stops the server
 * after. Every cart made through cart() is kept so the teardown can unregister it from the event
 * bus.
 */
package unnamed

import android.app.Activity
import android.widget.EditText
import android.widget.ToggleButton
import com.belroto.meb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {

    private lateinit var server: com.sun.net.httpserver.HttpsServer
    private val carts = mutableListOf<ShoppingCart>()

    @Before
    fun signIn() {
        server = startStoreSignedIn()
    }

    @After
    fun stop() {
        // Without this, carts from a test would stay registered on the event bus after it.
        carts.forEach { EventBusRegistrar.unregister(it) }
        server.stop(0)
    }

    private fun cart() = ShoppingCart().also { carts.add(it) }

    private fun book(id: Int, price: Double = 100.0) = Book2(id).apply { bookName = "Book $id"; priceBaht = price }

    @Test
    fun theCartIsRestoredForItsUserOnly() {
        val cart = cart()
        // With no activity the book goes into the cart at once, without a price dialog.
        cart.addWithDialog(null, book(201), null)
        cart.addWithDialog(null, book(202), null)

        // A fresh cart reading the database finds both books, in the order they were added.
        assertEquals(listOf(201, 202), cart().apply { loadFromDatabase() }.items.map { it.bookId })

        DatabaseUtil.write {
            // Makes another user current; a fresh cart for that user then loads nothing.
            execSQL("UPDATE users SET is_current = 0")
            execSQL("INSERT INTO users (user_name, user_id, token, is_current) VALUES ('other', 8, 'other-token', 1)")
        }
        assertTrue(cart().apply { loadFromDatabase() }.items.isEmpty())
    }

    @Test
    fun aCustomPriceBelowTheBooksPriceIsRefused() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cart = cart()
        cart.addWithDialog(activity, book(201).apply { flexiblePricingEnable = true }, null)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ToggleButton>(R.id.priceCustom).performClick()
        // 99 is below the book's price of 100, so submit leaves the cart empty, keeps the dialog
        // open and shows a toast.
        dialog.findViewById<EditText>(R.id.priceEditText).setText("99")
        dialog.findViewById<android.view.View>(R.id.submitButton).performClick()

        assertTrue(cart.items.isEmpty())
        assertTrue(dialog.isShowing)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        // Picking a preset price turns submit back on before the test switches to a custom price
        // again.
        dialog.findViewById<ToggleButton>(R.id.price3X).performClick()
        assertTrue(dialog.findViewById<android.view.View>(R.id.submitButton).isEnabled)
        dialog.findViewById<ToggleButton>(R.id.priceCustom).performClick()

        // 150 is above 100 and goes into the cart as the buying price.
        dialog.findViewById<EditText>(R.id.priceEditText).setText("150")
        dialog.findViewById<android.view.View>(R.id.submitButton).performClick()
        assertEquals(listOf(150.0), cart.items.map { it.buyingPrice })
    }

    @Test
    fun anOwnedBookLeavesTheCartWhenTheSyncEnds() {
        val cart = cart()
        cart.addWithDialog(null, book(101), null)
        cart.addWithDialog(null, book(201), null)
        // The sync puts 101 on the shelf, so the cart drops it and keeps 201.
        syncShelf()
        assertEquals(listOf(201), cart.items.map { it.bookId })
    }
}
