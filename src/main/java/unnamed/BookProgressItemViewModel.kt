/*
 * Adapter item view model for a book whose download or reading progress is shown. progress is
 * observed and mirrored into progressText as a clamped percentage. isSameItem matches items by
 * bookId, and isContentSame compares the displayed state to decide whether an unchanged item needs
 * rebinding.
 */
package unnamed

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableDouble

import com.belroto.meb.view.viewmodel.IBaseAdapterItemViewModel

abstract class BookProgressItemViewModel(
    val bookId: Int,
    viewType: Int,
    val bookName: String?,
    val categoryId: Int,
    val categoryName: String?,
    val isSeries: Boolean
) : BaseItemViewModel(viewType) {

    /**
     * Starts at -1, but the callback fires only on change, so progressText is initialised to "0%"
     * directly to match.
     */
    val progress: ObservableDouble = ObservableDouble(-1.0)
    val progressText: ObservableValue<String> = ObservableValue("0%")
    val downloaded: ObservableBoolean = ObservableBoolean(false)
    val actions = ItemActions()

    init {
        progress.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The cast holds because this callback is registered only on the ObservableDouble
                // above.
                val value = (sender as ObservableDouble).get()
                when {
                    value <= 0 -> {
                        progressText.set("0%")
                    }
                    // Values are clamped: -1 gives "0%" and 100.4 gives "100%", while 42.6 is
                    // passed to CollectionUtil.formatDecimal with 0 and then suffixed with "%".
                    value >= 100 -> {
                        progressText.set("100%")
                    }
                    else -> {
                        progressText.set(CollectionUtil.formatDecimal(value, 0) + "%")
                    }
                }
            }
        })
    }

    /**
     * Final so subclasses keep one identity rule: items match when both are
     * BookProgressItemViewModel with equal bookId, whatever their viewType.
     */
    final override fun isSameItem(otherViewModel: IBaseAdapterItemViewModel): Boolean {
        if (otherViewModel is BookProgressItemViewModel) {
            return bookId == otherViewModel.bookId
        }
        return false
    }

    /**
     * progressText is compared instead of raw progress, so progress changes that render the same
     * text count as equal; categoryName and isSeries are not compared.
     */
    override fun isContentSame(otherViewModel: IBaseAdapterItemViewModel): Boolean {
        if (otherViewModel is BookProgressItemViewModel) {
            return viewType == otherViewModel.viewType
                    && progressText.get() == otherViewModel.progressText.get()
                    && bookName == otherViewModel.bookName
                    && categoryId == otherViewModel.categoryId
                    && actions.editMode.get() == otherViewModel.actions.editMode.get()
                    && actions.downloadVisible.get() == otherViewModel.actions.downloadVisible.get()
                    && actions.readVisible.get() == otherViewModel.actions.readVisible.get()
                    && actions.deleteVisible.get() == otherViewModel.actions.deleteVisible.get()
                    && actions.selected.get() == otherViewModel.actions.selected.get()
                    && downloaded.get() == otherViewModel.downloaded.get()
        }
        return false
    }
}
