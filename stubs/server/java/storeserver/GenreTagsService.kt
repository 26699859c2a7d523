package storeserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * Part of the store server stand-in: the "GenreTags" service's methods, over the server's data
 * under "genreTags": the tags, the users' books (with category and series) and the tags each user
 * has given each of their books.
 */
object GenreTagsService {

    private fun JsonObject.opt(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

    private fun JsonObject.int(name: String): Int = get(name).asInt

    private fun section(server: StoreServer) = server.data.getAsJsonObject("genreTags")

    private fun tags(server: StoreServer) = section(server).getAsJsonArray("tags").map { it.asJsonObject }

    private fun assigned(server: StoreServer) = section(server).getAsJsonArray("assigned")

    /** The id of the known user [request] names, or a failure. */
    private fun userId(server: StoreServer, request: JsonObject): Int {
        val id = request.opt("userId")?.asString
        return server.data.getAsJsonArray("users").map { it.asJsonObject["user_id"].asInt }
            .firstOrNull { it.toString() == id } ?: throw ServerFailure(401, "Unknown user")
    }

    private fun booksOf(server: StoreServer, userId: Int) =
        section(server).getAsJsonArray("books").map { it.asJsonObject }.filter { it.int("user_id") == userId }

    /** The tags of the assignments that [matches], by tag id, as {tag_id, tag_name}. */
    private fun tagsWhere(server: StoreServer, matches: (JsonObject) -> Boolean): JsonArray {
        val ids = assigned(server).map { it.asJsonObject }.filter(matches).map { it.int("tag_id") }.toSet()
        return JsonArray().apply {
            tags(server).filter { it.int("tag_id") in ids }.sortedBy { it.int("tag_id") }.forEach {
                add(JsonObject().apply { add("tag_id", it["tag_id"]); add("tag_name", it["tag_name"]) })
            }
        }
    }

    /** Page [page] (1-based) of [amount] items as [name], with the count of all the items. */
    private fun page(items: List<JsonObject>, page: Int, amount: Int, name: String, map: (JsonObject) -> JsonElement) =
        JsonObject().apply {
            addProperty("count", items.size)
            add(name, JsonArray().apply { items.drop((page - 1) * amount).take(amount).forEach { add(map(it)) } })
        }

    /** One page of the user's books that have tags, of the category asked for or of all, with their tags. */
    fun userSearchAssignedGenreTagByUser(server: StoreServer, request: JsonObject): JsonElement {
        val user = userId(server, request)
        val category = request.opt("categoryId")?.asInt
        val tagsOf = { book: JsonObject -> tagsWhere(server) { it.int("user_id") == user && it.int("book_id") == book.int("book_id") } }
        val books = booksOf(server, user).filter { (category == null || it.int("category_id") == category) && tagsOf(it).size() > 0 }
        return page(books, request.int("page"), request.int("amount"), "assigned_list") { book ->
            book.deepCopy().apply { remove("user_id"); remove("series_id"); add("tag_list", tagsOf(book)) }
        }
    }

    /** One page (100 books unless an amount is asked for) of the user's books that have no tags. */
    fun userSearchNotAssigneGenreTagsBookList(server: StoreServer, request: JsonObject): JsonElement {
        val user = userId(server, request)
        val tagged = assigned(server).map { it.asJsonObject }.filter { it.int("user_id") == user }.map { it.int("book_id") }.toSet()
        val books = booksOf(server, user).filter { it.int("book_id") !in tagged }
        return page(books, request.int("page"), request.opt("amount")?.asInt ?: 100, "books") {
            it.deepCopy().apply { remove("user_id") }
        }
    }

    /** The tags asked for become the tags the user gives their book. */
    fun userAssignGenreTags(server: StoreServer, request: JsonObject): JsonElement {
        val user = userId(server, request)
        val book = request.int("bookId")
        if (booksOf(server, user).none { it.int("book_id") == book }) throw ServerFailure(404, "Book not found")
        val tagIds = request.getAsJsonArray("tagIds").map { it.asInt }
        val known = tags(server).map { it.int("tag_id") }
        tagIds.firstOrNull { it !in known }?.let { throw ServerFailure(400, "Unknown tag $it") }
        val rows = assigned(server)
        rows.filter { it.asJsonObject.int("user_id") == user && it.asJsonObject.int("book_id") == book }.forEach { rows.remove(it) }
        tagIds.distinct().forEach { tag ->
            rows.add(JsonObject().apply { addProperty("user_id", user); addProperty("book_id", book); addProperty("tag_id", tag) })
        }
        return JsonNull.INSTANCE
    }

    /**
     * One page of the tags of the category, among the ids asked for, whose name holds the text,
     * less the excluded ones, sorted by a field in "asc" or "desc" order.
     */
    fun userSearchGenreTags(server: StoreServer, request: JsonObject): JsonElement {
        val category = request.opt("categoryId")?.asInt
        val only = request.opt("hashtagIds")?.asJsonArray?.map { it.asInt }
        val name = request.opt("tagName")?.asString
        val excluded = request.opt("excludeIds")?.asJsonArray?.map { it.asInt }.orEmpty()
        var found = tags(server).filter {
            (category == null || it.int("category_id") == category) && (only == null || it.int("tag_id") in only) &&
                (name == null || it["tag_name"].asString.contains(name, ignoreCase = true)) && it.int("tag_id") !in excluded
        }
        val sortBy = request.opt("sortBy")?.asString ?: "tag_id"
        found = if (sortBy == "tag_name") found.sortedBy { it["tag_name"].asString } else found.sortedBy { it.opt(sortBy)?.asInt ?: 0 }
        if (request.opt("sort")?.asString == "desc") found = found.reversed()
        val amount = request.opt("amount")?.asInt ?: found.size
        found = found.drop(((request.opt("page")?.asInt ?: 1) - 1) * amount).take(amount)
        return JsonObject().apply { add("tag_list", JsonArray().apply { found.forEach(::add) }) }
    }

    /** The tags given to the book, or to any book of the series for the item type "series". */
    fun userGetGenreTagsByBookId(server: StoreServer, request: JsonObject): JsonElement {
        val id = request.int("bookId")
        val books = when (request["itemType"].asString) {
            "book" -> setOf(id)
            "series" -> section(server).getAsJsonArray("books").map { it.asJsonObject }
                .filter { it.int("series_id") == id }.map { it.int("book_id") }.toSet()
            else -> throw ServerFailure(400, "Unknown item type")
        }
        return JsonObject().apply { add("tag_list", tagsWhere(server) { it.int("book_id") in books }) }
    }
}
