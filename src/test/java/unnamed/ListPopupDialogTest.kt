/*
 * Builds a ListPopupDialog from two strings on a bare Robolectric activity. It taps the second row
 * and checks that the listener receives position 1 with "Dark" and that the dialog is no longer
 * showing.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListPopupDialogTest {

    @Test
    fun aTapCallsTheListenerWithTheItemAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ListPopupDialog.create(activity, "Light", "Dark")
        var tapped: Pair<Int, String>? = null
        dialog.listener = object : ListPopupDialog.OnItemClickListener<String> {
            override fun onItemClick(position: Int, payload: String) {
                tapped = position to payload
            }
        }
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured (400 wide, at most 800 high) and laid out by hand so that the view
        // holder for position 1 exists before it is tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 400, list.measuredHeight)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Runs the main looper's pending work so the click's effects, including the dismiss, are
        // done before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1 to "Dark", tapped)
        assertFalse(dialog.isShowing)
    }
}
