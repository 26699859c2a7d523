package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.InputFilter
import android.text.Spanned
import android.webkit.URLUtil

/**
 * Lets a text field take only an amount: at most [maxDigits] digits before the point and
 * [maxDecimals] after it. Also tells web addresses from other text and opens them.
 */
class AmountInputFilter(private val maxDigits: Int, private val maxDecimals: Int) : InputFilter {

    companion object {
        @JvmStatic
        fun create(maxDigits: Int, maxDecimals: Int): Array<InputFilter> = arrayOf(AmountInputFilter(maxDigits, maxDecimals))

        /** Whether [text] is a web address (http or https). */
        @JvmStatic
        fun isUrl(text: String): Boolean = URLUtil.isNetworkUrl(text)

        /** Opens [url] in the browser; a device without one leaves it unopened. */
        @JvmStatic
        fun openUrl(activity: Activity?, url: String) = try {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            AppLog.warn("No app opens $url: $e")
        }
    }

    private val pattern = Regex("\\d{0,$maxDigits}(\\.\\d{0,$maxDecimals})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        return if (pattern.matches(result)) null else ""
    }
}
