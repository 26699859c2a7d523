/*
 * Repository contract with list sections and callback and suspend APIs for wish and follow lists.
 * Its two addItemToList overloads differ only in whether a description is passed.
 */
package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.user.model.wishList.UserAddItemListToWishList
import com.belroto.meb.dataaccess.webservice.user.model.wishList.UserGetItemListDataFail

interface WishListRepository {

    val wishListItems : List<WishListEntry>
    val followListItems : List<WishListEntry>
    val completedItems : List<WishListEntry>
    val recommendedItems : List<WishListEntry>
    val bookSections: List<WishListEntry>

    fun userGetWishAndFollowList(isRefresh: Boolean = false, onSuccess: () -> Unit, onError: (WishFollowListFail) -> Unit)

    /**
     * The success callback here takes the book list first and the Int second.
     */
    fun fetchItemList(isRefresh: Boolean, type: Int, onSuccess: (List<Book2>, Int) -> Unit, onFail: (ItemListFail) -> Unit)

    /**
     * Unlike fetchItemList, the failure callback comes first, and the success callback takes the
     * Int before the list.
     */
    fun fetchItemListData(type: Int, page: Int, onFail: (UserGetItemListDataFail) -> Unit, onSuccess: (Int, List<Book2>) -> Unit)

    fun addItemToList(
        listType: ItemListType,
        bookId: String,
        onSuccess: () -> Unit, onError: (String) -> Unit)

    fun addItemToList(
        listType: ItemListType,
        bookId: String,
        description: String,
        onSuccess: () -> Unit, onError: (String) -> Unit)

    fun isItemInList(listType: ItemListType, bookId: String): Boolean

    fun isInWishList(bookId: Int): Boolean

    suspend fun isBookFollowed(bookId: Int): Boolean

    suspend fun fetchWishList(): Result<GetWishList.Fail, List<Book2>>

    suspend fun addItemsToWishList(
        items: List<UserAddItemListToWishList.Request.Item>): Result<UserAddItemListToWishList.Fail, Boolean>

    /**
     * When they are omitted, description defaults to empty and rating to -1.0.
     */
    suspend fun updateBookWishList(itemId: Int,
       isAdding: Boolean,
       description: String = "",
       rating: Double = -1.0): WishListUpdateResult
}
