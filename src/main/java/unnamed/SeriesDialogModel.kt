package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ObservableBoolean
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R

/**
 * The series dialog's content: the list of the series' books, and how many are checked with their
 * total price. [isAllChecked] drives the dialog's check-all box.
 */
class SeriesDialogModel(val seriesName: String, count: Int, totalPrice: Int) : CommonDialog.Content {

    val recyclerView = RecyclerView(AppLog.getContext()).apply { layoutManager = LinearLayoutManager(context) }

    val isAllChecked = ObservableBoolean(true)

    var count = count
        private set
    var totalPrice = totalPrice
        private set

    private var totalText: TextView? = null

    override val confirmText = R.string.series_add_to_cart

    /** Shows [count] books checked, [totalPrice] baht in all. */
    fun update(count: Int, totalPrice: Int) {
        this.count = count
        this.totalPrice = totalPrice
        totalText?.let { it.text = it.context.getString(R.string.series_total, count, totalPrice) }
    }

    override fun createView(context: Context): View {
        (recyclerView.parent as? ViewGroup)?.removeView(recyclerView)
        val view = View.inflate(context, R.layout.dialog_series_books, null)
        view.findViewById<ViewGroup>(R.id.seriesBookList).addView(recyclerView)
        totalText = view.findViewById(R.id.seriesTotal)
        update(count, totalPrice)
        return view
    }
}
