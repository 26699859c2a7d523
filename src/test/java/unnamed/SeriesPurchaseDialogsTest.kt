/*
 * Opens the series purchase dialog for three books, one of them already owned after a shelf sync.
 * It checks the running total and what the dialog hands back on confirm.
 */
package unnamed

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SeriesPurchaseDialogsTest {

    @Test
    fun theTotalCountsOnlyCheckedUnownedBooks() {
        // The sync makes 101 an owned book; the server is stopped before the dialog opens.
        val server = startStoreSignedIn()
        syncShelf()
        server.stop(0)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val books = listOf(101 to 50.0, 201 to 80.0, 202 to 120.0).map { (id, price) -> Book2(id).apply { priceBaht = price } }
        var added: Pair<List<Int>, List<Int>>? = null
        showSeriesDialog(activity.supportFragmentManager, "Rivers", books) { checked, unchecked ->
            added = checked.map { it.bookId } to unchecked.map { it.bookId }
        }
        awaitMain { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        val total = { dialog.findViewById<TextView>(R.id.seriesTotal).text.toString() }
        // The dialog starts with the two unowned books checked, so the total is 80 + 120 = 200;
        // the 50 for owned 101 is left out.
        assertEquals(activity.getString(R.string.series_total, 2, 200), total())

        val rows = dialog.findViewById<ViewGroup>(R.id.seriesBookList).getChildAt(0) as RecyclerView
        // Row 2 holds 202; unchecking it leaves one book at 80.
        rows.getChildAt(2).findViewById<CheckBox>(R.id.seriesBookCheck).performClick()
        assertEquals(activity.getString(R.string.series_total, 1, 80), total())

        dialog.findViewById<android.view.View>(R.id.commonDialogConfirm).performClick()
        // Confirm passes checked 201 and unchecked 202. Owned 101 is in neither list, and the
        // dialog closes.
        assertEquals(listOf(201) to listOf(202), added)
        assertFalse(dialog.isShowing)
    }
}
