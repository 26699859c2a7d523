package storeserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Part of the store server stand-in: the buffet's methods of the "Store" service, over the
 * "buffet" part of the server's data: each user's buffet membership, and the store's books the
 * buffet lends, of one kind or of all, the most read first. A token sent must be a user's.
 */
object BuffetService {

    private fun buffet(server: StoreServer) = server.data.getAsJsonObject("buffet")

    private fun user(server: StoreServer, request: JsonObject) = request["token"]?.takeUnless { it.isJsonNull }?.let { server.userOf(it) }

    /** The user's package and its end, and whether it still runs; none for a visitor. */
    fun userGetBuffetMember(server: StoreServer, request: JsonObject): JsonElement {
        val member = user(server, request)?.let { buffet(server).getAsJsonObject("members")[it["user_id"].asString] }?.asJsonObject
        val end = member?.get("expireDate")?.asString
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        return JsonObject().apply {
            addProperty("packageName", member?.get("packageName")?.asString)
            addProperty("expireDate", end)
            addProperty("hasSubscription", end != null && end > now)
        }
    }

    /** Page "page" (1-based) of the buffet's books of "bookType" ("all" for every kind), most read first. */
    fun userGetBuffetPopularBooks(server: StoreServer, request: JsonObject): JsonElement {
        user(server, request)
        val type = request["bookType"].asString
        val store = server.data.getAsJsonObject("store").getAsJsonArray("books").map { it.asJsonObject }.associateBy { it["book_id"].asInt }
        val books = buffet(server).getAsJsonArray("books").map { it.asJsonObject }
            .filter { type == "all" || it["book_type"].asString == type }
            .sortedByDescending { it["reads"].asInt }
            .mapNotNull { store[it["book_id"].asInt] }
        val perPage = request["resultPerPage"]?.asInt ?: 10
        return JsonObject().apply {
            add("bookList", JsonArray().apply { books.drop(((request["page"]?.asInt ?: 1) - 1) * perPage).take(perPage).forEach(::add) })
            addProperty("total", books.size)
        }
    }
}
