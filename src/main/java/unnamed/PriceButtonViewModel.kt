package unnamed

import android.widget.EditText

/**
 * The flexible-price choice for [book]: its price once, three or five times ([times]), or the
 * custom amount typed in [customText].
 */
class PriceButtonViewModel(val book: Book2) {

    /** How many times the book's price is paid; [CUSTOM] for the typed amount. */
    var times = 1

    var customText: EditText? = null

    /** The amount chosen, or -1 when the custom amount can't be read. */
    fun chosenPrice(): Double =
        if (times == CUSTOM) customText?.text?.toString()?.toDoubleOrNull() ?: -1.0 else times * book.priceBaht

    companion object {
        const val CUSTOM = 0
    }
}
