/*
 * Implements GenreTagRepository by calling the "GenreTags" service at MEB_SECURE_API_URL through
 * APIConnector.callAPI. Each method builds a request body, names the operation and maps the
 * response into caller callbacks. A success status hands mapped data to onSuccess, a failed status
 * hands its errorCode and description to onFailed, and a transport failure hands its errorType and
 * description to onFailed. The two book-list loaders also advance the caller's Pagination, so
 * consecutive pages must reuse the same Pagination object. loadUnassignedTagBooks additionally
 * keeps addedSeriesIds across pages so that a series is listed once.
 */
package unnamed

import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.asynctask.webservice.BaseCallback
import com.belroto.meb.asynctask.webservice.ResponseBody
import com.belroto.meb.asynctask.webservice.StatusOnlyResponse
import com.belroto.meb.dataaccess.webservice.tag.request.UserAssignGenreTagRequest
import com.belroto.meb.dataaccess.webservice.tag.request.UserGetGenreTagsByBookIdRequest
import com.belroto.meb.dataaccess.webservice.tag.request.UserSearchAssignedGenreTagAllItemRequest
import com.belroto.meb.dataaccess.webservice.tag.request.UserSearchAssignedGenreTagRequest
import com.belroto.meb.dataaccess.webservice.tag.request.UserSearchGenreTagsRequest
import com.belroto.meb.dataaccess.webservice.tag.response.TagData
import com.belroto.meb.dataaccess.webservice.tag.response.UserGetGenreTagsByBookIdResponse
import com.belroto.meb.dataaccess.webservice.tag.response.UserSearchAssignedGenreTagByUserResponse
import com.belroto.meb.dataaccess.webservice.tag.response.UserSearchGenreTagData
import com.belroto.meb.dataaccess.webservice.tag.response.UserSearchGenreTagsResponse
import com.belroto.meb.dataaccess.webservice.tag.response.UserSearchNotAssigneGenreTagsBookListResponse

class GenreTagRepositoryImpl : GenreTagRepository {

    /**
     * Series ids already emitted by loadUnassignedTagBooks since the last first-page load; the set
     * is cleared only when the current page is 0.
     */
    val addedSeriesIds = mutableSetOf<Int>()

    // userSearchAssignedGenreTagByUser
    override fun loadAssignedTagBooks(
        categoryId: Int?,
        pagination: Pagination,
        onSuccess: ((tagBookItems: List<TagBookItem>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    ) {
        // Pagination pages are zero-based and request pages one-based, so current page 0 requests
        // page 1; the page size of 40 is reused for the page count below.
        val reqBody = UserSearchAssignedGenreTagRequest(
            userId = getUserManager().getUserId() ?: "",
            amount = 40,
            page = pagination.getCurrentPage() + 1,
            categoryId = categoryId
        )

        APIConnector.callAPI(
            APIConnector.MEB_SECURE_API_URL,
            "GenreTags",
            "userSearchAssignedGenreTagByUser",
            reqBody,
            object : BaseCallback<ResponseBody<UserSearchAssignedGenreTagByUserResponse>>() {
                override fun onSuccess(response: ResponseBody<UserSearchAssignedGenreTagByUserResponse>) {
                    val status = response.status
                    val body = response.data
                    val tagBooks = arrayListOf<TagBookItem>()
                    if (status.success && body != null) {
                        body.assigned_list.forEach {
                            tagBooks += TagBookItem(
                                title = it.book_name,
                                categoryId = it.category_id,
                                bookId = it.book_id,
                                genreTags = it.tag_list
                            )
                        }
                        // The loaded count accumulates the mapped items of every page fetched with
                        // this Pagination.
                        pagination.setLoadedCount(pagination.getLoadedCount() + tagBooks.size)
                        pagination.setTotalCount(body.count)
                        // The page count is the total divided by 40, rounded up: 80 gives 2, 81
                        // gives 3, and 0 gives 0.
                        pagination.setPageCount(if (body.count % 40 == 0) body.count / 40 else (body.count / 40) + 1)
                        // The current page advances only after a successful page, so a failed call
                        // leaves it unchanged and the same page is requested again.
                        pagination.setCurrentPage(pagination.getCurrentPage() + 1)
                        onSuccess.invoke(tagBooks)
                    } else if (!status.success) {
                        onFailed.invoke(status.errorCode, status.description)
                    }
                }

                override fun onFailure(
                    errorType: Int,
                    failureDescription: String,
                    throwable: Throwable?
                ) {
                    // Transport failures report errorType in the errorCode slot, so callers get
                    // one callback shape for both kinds of failure.
                    onFailed.invoke(errorType, failureDescription)
                }

            }
        )
    }

    // userSearchNotAssigneGenreTagsBookList
    override fun loadUnassignedTagBooks(
        pagination: Pagination,
        forBooks: Boolean,
        onSuccess: ((tagBookItems: List<UnassignedBookItem>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    ) {
        // Loading the first page resets series deduplication, so a reload lists every series
        // again.
        if (pagination.getCurrentPage() == 0) {
            addedSeriesIds.clear()
        }
        // forBooks picks a request without an amount, and otherwise 100 per page is asked for; the
        // next-page check below compares against 100 in both cases.
        val reqBody = if (forBooks) {
            UserSearchAssignedGenreTagAllItemRequest(
                userId = getUserManager().getUserId() ?: "",
                page = pagination.getCurrentPage() + 1
            )
        } else {
            UserSearchAssignedGenreTagRequest(
                userId = getUserManager().getUserId() ?: "",
                amount = 100,
                page = pagination.getCurrentPage() + 1
            )
        }

        APIConnector.callAPI(
            APIConnector.MEB_SECURE_API_URL,
            "GenreTags",
            "userSearchNotAssigneGenreTagsBookList",
            reqBody,
            object :
                BaseCallback<ResponseBody<UserSearchNotAssigneGenreTagsBookListResponse>>() {
                override fun onSuccess(response: ResponseBody<UserSearchNotAssigneGenreTagsBookListResponse>) {
                    val status = response.status
                    val body = response.data
                    val resultList = arrayListOf<UnassignedBookItem>()
                    if (status.success && body != null) {
                        for (book in body.books) {
                            // A book is skipped if it is hidden, its series is hidden, or its
                            // series was already listed. Books with series_id 0 are never
                            // deduplicated, because only positive ids are recorded.
                            if (!getUserManager().isHiddenBook(book.book_id)
                                && !getUserManager().isHiddenSeries(book.series_id)
                                && !addedSeriesIds.contains(book.series_id)
                            ) {
                                resultList += UnassignedBookItem(
                                    bookId = book.book_id,
                                    categoryId = book.category_id,
                                    title = book.book_name,
                                    seriesId = book.series_id
                                )

                                if (book.series_id > 0) {
                                    addedSeriesIds.add(book.series_id)
                                }
                            }
                        }

                        // An empty first page after filtering is reported through onFailed with
                        // code 4 and "empty", and pagination is left untouched. An empty later
                        // page goes to onSuccess as an empty list.
                        if (pagination.getCurrentPage() == 0 && resultList.isEmpty()) {
                            onFailed.invoke(
                                4,
                                "empty"
                            )
                            return
                        }

                        pagination.setLoadedCount(pagination.getLoadedCount() + resultList.size)
                        pagination.setTotalCount(body.count)
                        // Whether another page exists is guessed from the raw page size before
                        // filtering, not from count. For example, at current page 0, 100 books set
                        // pageCount to 2 and 37 books set it to 1; current page then becomes 1.
                        pagination.setPageCount(if (body.books.size < 100) pagination.getCurrentPage() + 1 else pagination.getCurrentPage() + 2)
                        pagination.setCurrentPage(pagination.getCurrentPage() + 1)
                        onSuccess.invoke(resultList)
                    } else if (!status.success) {
                        // A success status with null data invokes neither callback, both here and
                        // in loadAssignedTagBooks.
                        onFailed.invoke(status.errorCode, status.description)
                    }
                }

                override fun onFailure(
                    errorType: Int,
                    failureDescription: String,
                    throwable: Throwable?
                ) {
                    // Transport failures are forwarded without touching pagination or
                    // addedSeriesIds.
                    onFailed.invoke(errorType, failureDescription)
                }
            }
        )
    }

    // userAssignGenreTags
    override fun assignGenreTags(
        bookId: Int,
        tagIds: List<Int>,
        onSuccess: (() -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    ) {
        val reqBody = UserAssignGenreTagRequest(
            userId = getUserManager().getUserId() ?: "",
            tagIds = tagIds,
            bookId = bookId
        )

        APIConnector.callAPI(
            APIConnector.MEB_SECURE_API_URL,
            "GenreTags",
            "userAssignGenreTags",
            reqBody,
            object : BaseCallback<StatusOnlyResponse>() {
                // StatusOnlyResponse carries no payload, so the status alone decides between
                // onSuccess and onFailed.
                override fun onSuccess(response: StatusOnlyResponse) {
                    val status = response.status
                    if (status.success) {
                        onSuccess.invoke()
                    } else {
                        onFailed.invoke(response.status.errorCode, response.status.description)
                    }
                }

                override fun onFailure(
                    errorType: Int,
                    failureDescription: String,
                    throwable: Throwable?
                ) {
                    onFailed.invoke(errorType, failureDescription)
                }
            })
    }

    // userSearchGenreTags
    override fun searchGenreTags(
        categoryId: Int?,
        hashTagIds: List<Int>?,
        tagName: String?,
        excludeIds: List<Int>?,
        sortBy: String?,
        sort: String?,
        page: Int?,
        amount: Int?,
        onSuccess: ((searchGenreTagItems: List<UserSearchGenreTagData>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    ) {
        // Every filter is passed through unchanged, including nulls, and paging is left to the
        // caller's page and amount, unlike the loaders above.
        val reqBody = UserSearchGenreTagsRequest(
            categoryId = categoryId,
            hashtagIds = hashTagIds,
            tagName = tagName,
            excludeIds = excludeIds,
            sortBy = sortBy,
            sort = sort,
            page = page,
            amount = amount
        )
        APIConnector.callAPI(
            APIConnector.MEB_SECURE_API_URL,
            "GenreTags",
            "userSearchGenreTags",
            reqBody,
            object : BaseCallback<ResponseBody<UserSearchGenreTagsResponse>>() {
                override fun onSuccess(response: ResponseBody<UserSearchGenreTagsResponse>) {
                    val status = response.status
                    if (status.success) {
                        // The tag_list is delivered as received, with no hidden-item filtering or
                        // pagination bookkeeping.
                        onSuccess.invoke(response.data!!.tag_list)
                    } else {
                        onFailed.invoke(response.status.errorCode, response.status.description)
                    }
                }

                override fun onFailure(
                    errorType: Int,
                    failureDescription: String,
                    throwable: Throwable?
                ) {
                    onFailed.invoke(errorType, failureDescription)
                }
            }
        )
    }

    // userGetGenreTagsByBookId
    override fun getGenreTagsByBookId(
        bookId: Int,
        itemType: String,
        onSuccess: ((tagDataList: List<TagData>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    ) {
        // an empty item type is sent as "book"
        val requestItemType = if (itemType == "") "book" else itemType
        // The book id and the resolved item type are passed positionally to the request.
        val reqBody = UserGetGenreTagsByBookIdRequest(bookId, requestItemType)
        APIConnector.callAPI(
            APIConnector.MEB_SECURE_API_URL,
            "GenreTags",
            "userGetGenreTagsByBookId",
            reqBody,
            object : BaseCallback<ResponseBody<UserGetGenreTagsByBookIdResponse>>() {
                override fun onSuccess(response: ResponseBody<UserGetGenreTagsByBookIdResponse>) {
                    val status = response.status
                    if (status.success) {
                        // As in searchGenreTags, the response's tag_list goes straight to
                        // onSuccess.
                        onSuccess.invoke(response.data!!.tag_list)
                    } else {
                        onFailed.invoke(response.status.errorCode, response.status.description)
                    }
                }

                override fun onFailure(
                    errorType: Int,
                    failureDescription: String,
                    throwable: Throwable?
                ) {
                    // Transport failures again reuse errorType as the error code.
                    onFailed.invoke(errorType, failureDescription)

                }
            }
        )
    }
}
