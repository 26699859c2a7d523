package storeserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * Part of the store server stand-in: the "WishList" service's methods, over the server's data
 * under "wishLists": the store's books the lists may name ("catalogue") and each user's lists
 * ("lists": the wish list, type 1, and the follow list, type 2, then the lists the server keeps
 * for the user as they are).
 */
object WishListService {

    private val LIST_NAMES = mapOf(1 to "wish_list", 2 to "follow_list")

    private fun JsonObject.opt(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

    /** The lists of the user whose token [request] holds, made empty the first time. */
    private fun listsOf(server: StoreServer, request: JsonObject): JsonObject {
        val userName = server.userOf(request["token"])["user_name"].asString
        val all = server.data.getAsJsonObject("wishLists").getAsJsonArray("lists")
        return all.map { it.asJsonObject }.firstOrNull { it["user_name"].asString == userName }
            ?: JsonObject().apply { addProperty("user_name", userName); all.add(this) }
    }

    private fun list(lists: JsonObject, type: Int): JsonArray {
        val name = LIST_NAMES[type] ?: throw ServerFailure(400, "Unknown list type $type")
        return lists.getAsJsonArray(name) ?: JsonArray().also { lists.add(name, it) }
    }

    /** Puts the catalogue's book [bookId] on [list] with the user's note and rating, unless it is there. */
    private fun add(server: StoreServer, list: JsonArray, bookId: Int, description: String?, rating: Double?) {
        if (list.any { it.asJsonObject["book_id"].asInt == bookId }) return
        val book = server.data.getAsJsonObject("wishLists").getAsJsonArray("catalogue").map { it.asJsonObject }
            .firstOrNull { it["book_id"].asInt == bookId } ?: throw ServerFailure(404, "Book not found")
        list.add(book.deepCopy().apply {
            description?.let { addProperty("description", it) }
            rating?.takeIf { it >= 0 }?.let { addProperty("rating", it) }
        })
    }

    /** All the user's lists. */
    fun userGetWishAndFollowList(server: StoreServer, request: JsonObject): JsonElement =
        listsOf(server, request).deepCopy().apply { remove("user_name") }

    /** One page (1-based) of the list of the type asked for, all of it unless an amount is asked for, with its count. */
    fun userGetItemListData(server: StoreServer, request: JsonObject): JsonElement {
        val items = list(listsOf(server, request), request["type"].asInt).toList()
        val amount = request.opt("amount")?.asInt ?: items.size
        val page = request.opt("page")?.asInt ?: 1
        return JsonObject().apply {
            addProperty("count", items.size)
            add("items", JsonArray().apply { items.drop((page - 1) * amount).take(amount).forEach(::add) })
        }
    }

    /** Puts the books asked for on the list of the type asked for, the wish list unless told. */
    fun userAddItemListToWishList(server: StoreServer, request: JsonObject): JsonElement {
        val list = list(listsOf(server, request), request.opt("list_type")?.asInt ?: 1)
        request.getAsJsonArray("items").map { it.asJsonObject }.forEach {
            add(server, list, it["book_id"].asInt, it.opt("description")?.asString, null)
        }
        return JsonNull.INSTANCE
    }

    /** Puts the book on the wish list, with the user's note and rating, or takes it off. */
    fun userUpdateWishList(server: StoreServer, request: JsonObject): JsonElement {
        val list = list(listsOf(server, request), 1)
        val bookId = request["book_id"].asInt
        if (request["is_adding"].asBoolean) {
            add(server, list, bookId, request.opt("description")?.asString, request.opt("rating")?.asDouble)
        } else {
            list.firstOrNull { it.asJsonObject["book_id"].asInt == bookId }?.let { list.remove(it) }
        }
        return JsonNull.INSTANCE
    }
}
