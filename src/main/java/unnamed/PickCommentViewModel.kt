package unnamed

import androidx.databinding.ObservableBoolean
import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import com.belroto.meb.view.viewmodel.BaseRecyclerviewAdapterItemViewModel

/**
 * The picked-reviews row's items: the reviews loaded, then a cell that loads more, or retries once
 * [tapToRetryItem] shows a failure.
 */
class PickCommentViewModel : BaseRecyclerviewAdapterItemViewModel() {

    /**
     * The row's last cell: retries after a failure ([retryVisible]), else loads more reviews.
     */
    class TapToRetryItem : TextItem() {

        val retryVisible = ObservableBoolean()

        override val text
            get() = LocalizationHelper.getLocalizedString(if (retryVisible.get()) R.string.store_tap_to_retry else R.string.store_load_more)

        override fun onTap(presenter: INewStoreTabPresenter, position: Int) =
            if (retryVisible.get()) presenter.onClickPickedCommentTapToRetry() else presenter.openPickComments()
    }

    val tapToRetryItem = TapToRetryItem()
    private val comments = arrayListOf<ReviewComment>()
    private var hasMore = false

    fun clearComments() {
        comments.clear()
        hasMore = false
        reloadComments()
    }

    fun addComments(reviewComment: List<ReviewComment>, isHasMore: Boolean) {
        comments.addAll(reviewComment)
        hasMore = isHasMore
        tapToRetryItem.retryVisible.set(false)
        reloadComments()
    }

    fun reloadComments() {
        initItem()
        item.addAll(comments)
        if (hasMore || tapToRetryItem.retryVisible.get()) item.add(tapToRetryItem)
    }
}
