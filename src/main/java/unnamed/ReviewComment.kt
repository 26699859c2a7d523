package unnamed

import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * A cell of the picked-reviews row: a review and its writer; a tap opens the book it is about.
 */
class ReviewComment(
    val commentId: Int,
    val comment: String,
    val userName: String,
    override val bookId: Int?,
    override val bookName: String,
    override val authorName: String,
    override val thumbnailUrl: String
) : TextItem(), ItemViewModel {

    override val text get() = LocalizationHelper.getLocalizedString(R.string.store_review).format(comment, userName, bookName)

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onClickBookDetail(this)
}

fun CommentItem.toItemViewModel() = ReviewComment(
    commentId, text.orEmpty(), userName.orEmpty(), bookId, bookName.orEmpty(), authorName.orEmpty(), thumbnailUrl.orEmpty()
)
