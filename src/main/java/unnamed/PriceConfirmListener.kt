/*
 * Holds everything the flexible-price dialog owns: the four toggles, the custom text, the base
 * price and the dialog. On a click it passes all of it, with the clicked view, to
 * ShoppingCart.confirmPriceSelection.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ToggleButton

/**
 * The flexible-price dialog's submit button: hands the chosen price to the cart.
 */
class PriceConfirmListener(
        private val cart: ShoppingCart,
        private val book: Book2,
        private val price1XButton: ToggleButton,
        private val price: Double,
        private val price3XButton: ToggleButton,
        private val price5XButton: ToggleButton,
        private val customPriceButton: ToggleButton,
        private val customPriceText: EditText,
        private val context: Context,
        private val listener: ShoppingCart.CartListener?,
        private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Arguments follow the cart method's order, which puts price between the 1x and 3x
        // buttons.
        cart.confirmPriceSelection(book, price1XButton, price, price3XButton, price5XButton,
                customPriceButton, customPriceText, context, listener, dialog, view)
    }
}
