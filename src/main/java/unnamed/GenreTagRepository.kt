package unnamed

import com.belroto.meb.dataaccess.webservice.tag.response.TagData
import com.belroto.meb.dataaccess.webservice.tag.response.UserSearchGenreTagData

/**
 * The user's genre tags on the store's server: the books that have tags and those that have none,
 * giving a book its tags, searching tags and a book's tags. Each reports to one of its callbacks.
 */
interface GenreTagRepository {

    fun loadAssignedTagBooks(
        categoryId: Int?,
        pagination: Pagination,
        onSuccess: ((tagBookItems: List<TagBookItem>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    )

    fun loadUnassignedTagBooks(
        pagination: Pagination,
        forBooks: Boolean,
        onSuccess: ((tagBookItems: List<UnassignedBookItem>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    )

    fun assignGenreTags(
        bookId: Int,
        tagIds: List<Int>,
        onSuccess: (() -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    )

    fun searchGenreTags(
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
    )

    fun getGenreTagsByBookId(
        bookId: Int,
        itemType: String,
        onSuccess: ((tagDataList: List<TagData>) -> Unit),
        onFailed: ((errorCode: Int?, errorDescription: String) -> Unit)
    )
}
