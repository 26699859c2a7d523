package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a text field take only an amount: at most [maxDigits] digits before the point and
 * [maxDecimals] after it.
 */
class AmountInputFilter(private val maxDigits: Int, private val maxDecimals: Int) : InputFilter {

    companion object {
        @JvmStatic
        fun create(maxDigits: Int, maxDecimals: Int): Array<InputFilter> = arrayOf(AmountInputFilter(maxDigits, maxDecimals))
    }

    private val pattern = Regex("\\d{0,$maxDigits}(\\.\\d{0,$maxDecimals})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        return if (pattern.matches(result)) null else ""
    }
}
