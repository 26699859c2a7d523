/*
 * Shows a dialog for putting books of a series into the cart. The books become SeriesItems, a
 * SeriesDialogModel holds the title, checkable count and checked total, and a SeriesBookController
 * drives the list. When the controller reports checked and unchecked books, the caller's callback
 * runs and the dialog closes.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.belroto.meb.R
import com.belroto.meb.view.BindableRecyclerViewAdapter

fun showSeriesDialog(fragmentManager: FragmentManager?, seriesName: String, bookInSeries: List<Book2>, onBookAddToCart: Function2<List<Book2>, List<Book2>, Unit>) {

    val items = SeriesItemMapper.toSeriesItems(bookInSeries)

    val dialogModel =SeriesDialogModel(seriesName,items.getCheckableCount(),items.getCheckedTotalPrice())

    val controller = SeriesBookController(bookInSeries, dialogModel, items)

    dialogModel.recyclerView.setAdapter(BindableRecyclerViewAdapter(items, controller))

    val builder = CommonDialog.Builder()
    builder.setTitle(CollectionUtil.getString(R.string.series_text) + " " + seriesName)
    builder.setContent(dialogModel, dialogModel.isAllChecked, controller)
    builder.setSize(DimensionHelper.getDimension(R.dimen.dialog_buy_all_series_width).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    builder.setGravity(Gravity.CENTER)
    builder.setCanceledOnTouchOutside()
    val dialog = builder.build()

    controller.setOnAddToCartListener(OnBookAddToCartListener(
        fun(checked: List<Book2>, unchecked: List<Book2>) {
            onBookAddToCart(checked, unchecked)
            dialog.dismiss()
        }
    ))

    // The dialog is built and wired even with a null fragmentManager, but it is only shown when
    // one is given.
    if (fragmentManager != null) {
        dialog.show(fragmentManager, "")
    }
}

fun List<SeriesItem>.getCheckedCount(): Int {
    return count {
        it.purchaseState.isSelectable && !it.isOwned()
    }
}

/**
 * Adds up price() as Double and truncates once at the end, so 1.5 plus 2.7 gives 4. Items that are
 * owned or not selectable add 0.
 */
fun List<SeriesItem>.getCheckedTotalPrice(): Int {
    return sumOf {
        if(it.purchaseState.isSelectable && !it.isOwned()){
            return@sumOf it.price()

        }else{
            return@sumOf 0.0
        }

    }.toInt()
}

fun List<SeriesItem>.getCheckableCount(): Int {
    return count {
        !it.isOwned()
    }
}
