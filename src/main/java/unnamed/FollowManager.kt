/*
 * Keeps the signed-in user's wish and follow lists from the server's WishList calls, and copies
 * wish-list changes into the local wishlist table. Callback methods use WishListAPI.call, and
 * suspend methods use callSync on the IO dispatcher. Each method first reads the token from
 * userManager and fails at once with "Token not found" when there is none. The full lists loaded
 * by userGetWishAndFollowList or isBookFollowed are kept in lists. The getters and the
 * isItemInList and isInWishList checks read lists without any network call, and fetchItemList
 * tracks its paging per list type in loadedPages.
 */
package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asFailure
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import com.belroto.meb.dataaccess.webservice.user.WishListAPI
import com.belroto.meb.dataaccess.webservice.user.model.wishList.ItemListData
import com.belroto.meb.dataaccess.webservice.user.model.wishList.UserAddItemListToWishList
import com.belroto.meb.dataaccess.webservice.user.model.wishList.UserGetItemListDataFail
import com.belroto.meb.dataaccess.webservice.user.model.wishList.WishAndFollowListData
import com.belroto.meb.dataaccess.webservice.user.model.wishList.WishListRequest
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Follows and unfollows authors and publishers for the signed-in user, and keeps the user's wish
 * and follow lists on the store's server ("WishList" service). The lists last loaded are kept
 * here; the books on the wish list are also kept in the wishlist table.
 */
class FollowManager(val userManager: IUserManager) : IFollowManager {

    /** Ids of the authors and publishers whose follow request is still waiting. */
    val pendingIds = mutableSetOf<Int>()

    /**
     * Null until the first successful load, so every getter below returns an empty list until
     * then. It is written from callbacks and from the IO dispatcher in isBookFollowed.
     */
    @Volatile
    private var lists: WishAndFollowListData? = null
    /**
     * Maps each list type to the last page that fetchItemList loaded. A type with no entry counts
     * as page 0.
     */
    private val loadedPages = mutableMapOf<Int, Int>()

    override val wishListItems: List<WishListEntry> get() = lists?.wish_list.orEmpty()
    override val followListItems: List<WishListEntry> get() = lists?.follow_list.orEmpty()
    override val completedItems: List<WishListEntry> get() = lists?.completed_list.orEmpty()
    override val recommendedItems: List<WishListEntry> get() = lists?.recommended_list.orEmpty()
    override val bookSections: List<WishListEntry> get() = lists?.book_sections.orEmpty()

    /**
     * Gson needs these tokens to read the generic ResponseBody wrapper: one for the full lists,
     * one for a page of items, and one for answers whose data is not used.
     */
    private val listsType = object : TypeToken<com.belroto.meb.asynctask.webservice.ResponseBody<WishAndFollowListData>>() {}.type
    private val pageType = object : TypeToken<com.belroto.meb.asynctask.webservice.ResponseBody<ItemListData>>() {}.type
    private val noDataType = object : TypeToken<com.belroto.meb.asynctask.webservice.ResponseBody<Any>>() {}.type

    private fun token(): String? = userManager.token()

    /**
     * Without isRefresh, lists already loaded are reported at once with no request. Otherwise the
     * answer replaces lists only on success.
     */
    override fun userGetWishAndFollowList(isRefresh: Boolean, onSuccess: () -> Unit, onError: (WishFollowListFail) -> Unit) {
        if (!isRefresh && lists != null) return onSuccess()
        val token = token() ?: return onError(WishFollowListFail("Token not found"))
        WishListAPI.call<WishAndFollowListData>("userGetWishAndFollowList", WishListRequest(token), listsType) { result ->
            result.fold({ onError(WishFollowListFail(it)) }, { lists = it; onSuccess() })
        }
    }

    override fun fetchItemList(isRefresh: Boolean, type: Int, onSuccess: (List<Book2>, Int) -> Unit, onFail: (ItemListFail) -> Unit) {
        // With no entry for the type, page 0 + 1 = 1. After page 1 succeeds, the next non-refresh
        // call asks for page 2. A refresh always asks for page 1.
        val page = if (isRefresh) 1 else (loadedPages[type] ?: 0) + 1
        // loadedPages moves only on success, so a failed page is asked for again on the next call.
        fetchItemListData(type, page, { onFail(ItemListFail(it.message)) }) { count, books ->
            loadedPages[type] = page
            onSuccess(books, count)
        }
    }

    override fun fetchItemListData(type: Int, page: Int, onFail: (UserGetItemListDataFail) -> Unit, onSuccess: (Int, List<Book2>) -> Unit) {
        val token = token() ?: return onFail(UserGetItemListDataFail("Token not found"))
        // Asks for PAGE_SIZE rows. A null answer gives a count of 0 and no books.
        WishListAPI.call<ItemListData>("userGetItemListData", WishListRequest(token, type = type, page = page, amount = PAGE_SIZE), pageType) { result ->
            result.fold({ onFail(UserGetItemListDataFail(it)) }, { onSuccess(it?.count ?: 0, it?.items.orEmpty().map(WishListEntry::toBook)) })
        }
    }

    /**
     * Adds the item with an empty description.
     */
    override fun addItemToList(listType: ItemListType, bookId: String, onSuccess: () -> Unit, onError: (String) -> Unit) =
        addItemToList(listType, bookId, "", onSuccess, onError)

    override fun addItemToList(listType: ItemListType, bookId: String, description: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val token = token() ?: return onError("Token not found")
        // A bookId that is not an integer, such as "12a", fails before any request is made.
        val id = bookId.toIntOrNull() ?: return onError("Invalid book id $bookId")
        val request = UserAddItemListToWishList.Request(token, listOf(UserAddItemListToWishList.Request.Item(id, description)), listType.value)
        WishListAPI.call<Any>("userAddItemListToWishList", request, noDataType) { result ->
            result.fold(onError) {
                // Only wish-list adds are copied into the local table; follow-list adds are not.
                if (listType == ItemListType.WISH_LIST) keepInWishList(id, true)
                // Reloads the lists after the add. onSuccess runs whether this reload succeeds or
                // fails, since the add itself has already succeeded.
                userGetWishAndFollowList(true, onSuccess) { onSuccess() }
            }
        }
    }

    /**
     * Any type other than WISH_LIST checks the follow list. Ids are compared as strings against
     * the lists last loaded.
     */
    override fun isItemInList(listType: ItemListType, bookId: String): Boolean {
        val items = if (listType == ItemListType.WISH_LIST) wishListItems else followListItems
        return items.any { it.book_id.toString() == bookId }
    }

    override fun isInWishList(bookId: Int): Boolean = wishListItems.any { it.book_id == bookId }

    override suspend fun isBookFollowed(bookId: Int): Boolean = withContext(Dispatchers.IO) {
        // Refreshes lists when a token exists. If the request fails or there is no token, the
        // check below uses the lists as last loaded.
        token()?.let { token -> WishListAPI.callSync<WishAndFollowListData>("userGetWishAndFollowList", WishListRequest(token), listsType).onSuccess { lists = it } }
        followListItems.any { it.book_id == bookId }
    }

    override suspend fun fetchWishList(): Result<GetWishList.Fail, List<Book2>> = withContext(Dispatchers.IO) {
        val token = token() ?: return@withContext GetWishList.Fail("Token not found").asFailure()
        // No page or amount is sent, and the result does not touch lists.
        WishListAPI.callSync<ItemListData>("userGetItemListData", WishListRequest(token, type = ItemListType.WISH_LIST.value), pageType)
            .fold({ GetWishList.Fail(it).asFailure() }, { it?.items.orEmpty().map(WishListEntry::toBook).asSuccess() })
    }

    override suspend fun addItemsToWishList(
        items: List<UserAddItemListToWishList.Request.Item>
    ): Result<UserAddItemListToWishList.Fail, Boolean> = withContext(Dispatchers.IO) {
        val token = token() ?: return@withContext UserAddItemListToWishList.Fail("Token not found").asFailure()
        WishListAPI.callSync<Any>("userAddItemListToWishList", UserAddItemListToWishList.Request(token, items), noDataType)
            .fold({ UserAddItemListToWishList.Fail(it).asFailure() }, {
                // Every added item is copied into the local table, but only after the server
                // accepts the whole batch.
                items.forEach { item -> keepInWishList(item.book_id, true) }
                true.asSuccess()
            })
    }

    override suspend fun updateBookWishList(itemId: Int, isAdding: Boolean, description: String, rating: Double): WishListUpdateResult =
        withContext(Dispatchers.IO) {
            val token = token() ?: return@withContext WishListUpdateResult(false, "Token not found")
            val request = WishListRequest(token, book_id = itemId, is_adding = isAdding, description = description, rating = rating)
            WishListAPI.callSync<Any>("userUpdateWishList", request, noDataType).fold({ WishListUpdateResult(false, it) }, {
                // Adding inserts the local row and removing deletes it, mirroring the server.
                keepInWishList(itemId, isAdding)
                WishListUpdateResult(true)
            })
        }

    /** Puts [bookId] in the signed-in user's wishlist table, or takes it out. */
    private fun keepInWishList(bookId: Int, isIn: Boolean) {
        // With no signed-in user, nothing is written.
        val userName = userManager.currentUser?.username ?: return
        DatabaseUtil.write {
            // OR IGNORE skips an insert that conflicts with an existing row instead of failing.
            val sql = if (isIn) "INSERT OR IGNORE INTO wishlist (user_name, book_id) VALUES (?, ?)" else "DELETE FROM wishlist WHERE user_name = ? AND book_id = ?"
            execSQL(sql, arrayOf<Any>(userName, bookId))
        }
    }

    /**
     * A follow request of [followManager] for the author or publisher [targetId].
     */
    class FollowRequest(val followManager: FollowManager, val targetId: Int)

    companion object {
        /**
         * The rows asked for per page by fetchItemListData.
         */
        private const val PAGE_SIZE = 20
    }
}
