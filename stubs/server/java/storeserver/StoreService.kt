package storeserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Part of the store server stand-in: the "Store" service's methods (the store's pages and rows,
 * banners, picked reviews, the search by ISBN, and each user's shortcuts and hidden books), over
 * the "store" part of the server's data. A row lists the books of its condition, of a content type
 * and, when asked, of one category, category group, publisher, series, author or list; "you may also like" leaves out
 * the user's hidden books; the series row lists one book a series.
 */
object StoreService {

    private fun store(server: StoreServer) = server.data.getAsJsonObject("store")

    private fun JsonObject.objects(name: String) = getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun JsonObject.text(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun JsonObject.number(name: String, default: Int = 0) = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: default

    private fun user(server: StoreServer, request: JsonObject) = runCatching { server.userOf(request["token"]) }.getOrNull()

    /** The user's entry in one of the store's per-user maps, made when missing. */
    private fun userEntry(server: StoreServer, request: JsonObject, map: String, empty: () -> JsonElement): JsonElement {
        val users = store(server).getAsJsonObject(map)
        val id = server.userOf(request["token"])["user_id"].asString
        return users[id] ?: empty().also { users.add(id, it) }
    }

    private fun groupOf(server: StoreServer, categoryId: Int) =
        store(server).objects("categories").firstOrNull { it.number("id") == categoryId }?.number("group") ?: 0

    /** The books of a row, in the data's order. */
    private fun books(server: StoreServer, request: JsonObject, condition: String): List<JsonObject> {
        val cacheId = request.text("cacheId")
        val value = request.text("value").toIntOrNull()
        val subCategoryIds = request.getAsJsonArray("subCategoryIds")?.map { it.asString.toInt() }.orEmpty()
        val hidden = user(server, request)?.let { userEntry(server, request, "ignored") { JsonObject() }.asJsonObject }
        fun hides(book: JsonObject, kind: String, field: String) =
            hidden?.getAsJsonArray(kind)?.contains(book[field] ?: JsonPrimitive(0)) == true
        val books = store(server).objects("books").filter { book ->
            book.getAsJsonArray("conditions").any { it.asString == condition } &&
                (request.text("contentType").ifEmpty { "book" }) == book.text("content_type").ifEmpty { "book" } &&
                when (cacheId) {
                    "CATEGORY_ID" -> book.number("category_id") == value
                    "PUBLISHER_ID" -> book.number("user_id_publisher") == value
                    "CATEGORY_GROUP_ID" -> value == 0 || groupOf(server, book.number("category_id")) == value
                    "SERIES_ID" -> book.number("series_id") == value
                    "AUTHOR" -> book.text("book_author") == request.text("value")
                    "LIST_ID" -> book.getAsJsonArray("lists")?.contains(JsonPrimitive(value)) == true
                    else -> true
                } &&
                (subCategoryIds.isEmpty() || book.number("category_id") in subCategoryIds) &&
                !(condition == "youmayalsolike" && (hides(book, "books", "book_id") || hides(book, "series", "series_id")))
        }
        return if (condition != "series") books
        else books.filter { it.has("series_id") }.distinctBy { it.number("series_id") }.map { it.deepCopy().apply { addProperty("render_as_group", 1) } }
    }

    /** Page [page] (1-based) of [items], with its sort keys, size and the version of all of them. */
    private fun page(items: List<JsonObject>, page: Int, perPage: Int, key: String, listName: String, list: List<JsonElement>? = null) =
        JsonObject().apply {
            val shown = items.drop((page - 1) * perPage).take(perPage)
            add(listName, JsonArray().apply { (list ?: shown).forEach(::add) })
            addProperty("firstSortKey", shown.firstOrNull()?.text(key))
            addProperty("lastSortKey", shown.lastOrNull()?.text(key))
            addProperty("resultPerPage", perPage)
            addProperty("total", items.size)
            addProperty("version", Integer.toHexString(items.joinToString(",") { it.toString() }.hashCode()))
        }

    /** The promotion row's entries, as promotions of one book each. */
    private fun promotions(server: StoreServer, request: JsonObject): List<JsonObject> {
        val books = books(server, request, "promotion").associateBy { it.number("book_id") }
        return store(server).objects("promotions").mapNotNull { promotion ->
            val book = books[promotion.number("book_id")] ?: return@mapNotNull null
            promotion.deepCopy().apply {
                add("promotion_item_to_buy_list", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("item_id_to_buy", book.number("book_id"))
                        addProperty("cover_book_id", book.number("book_id"))
                        addProperty("item_type_to_buy", "book")
                        addProperty("item_name", book.text("book_name"))
                        addProperty("item_author", book.text("book_author"))
                        addProperty("category_id", book.number("category_id").toString())
                        listOf("item_cover_price", "item_baht_price", "item_dollar_price", "item_t1c_price")
                            .forEach { addProperty(it, book.get("book_baht_price")?.asString ?: "0") }
                    })
                })
            }
        }
    }

    fun userGetBanner(server: StoreServer, request: JsonObject): JsonElement {
        val banners = store(server).objects("banners")
            .filter { it.text("forPage") == request.text("appPage") && it.text("forValue") == request.text("value") }
        return JsonObject().apply {
            add("bannerList", JsonArray().apply { banners.filter { !it["mini"].asBoolean }.forEach(::add) })
            add("miniBannerList", JsonArray().apply { banners.filter { it["mini"].asBoolean }.forEach(::add) })
        }
    }

    /** A page's rows; a token sent must be a user's. */
    fun userGetMultipleCache(server: StoreServer, request: JsonObject): JsonElement {
        request["token"]?.takeUnless { it.isJsonNull }?.let { server.userOf(it) }
        val group = request.number("categoryId")
        val rowRequest = request.deepCopy().apply {
            addProperty("cacheId", "CATEGORY_GROUP_ID")
            addProperty("value", group)
        }
        val caches = request.objects("conditionCaches").map { it.text("condition") }.map { condition ->
            if (condition == "promotion") {
                val promotions = promotions(server, rowRequest)
                page(promotions, 1, PAGE_SIZE, "promotion_id", "promotionList")
            } else {
                page(books(server, rowRequest, condition), 1, PAGE_SIZE, "book_id", "bookList")
            }.apply { addProperty("condition", condition) }
        }
        return JsonObject().apply {
            addProperty("pageId", store(server).number("pageId"))
            add("subCategoryGroupList", JsonArray().apply {
                store(server).objects("subCategoryGroups").filter { group == 0 || it.number("group") == group }.forEach(::add)
            })
            add("cacheList", JsonArray().apply { caches.forEach(::add) })
        }
    }

    fun userGetCacheItems(server: StoreServer, request: JsonObject): JsonElement =
        page(books(server, request, request.text("condition")), request.number("page", 1), request.number("resultPerPage", PAGE_SIZE), "book_id", "bookList")

    fun userGetSeriesPage(server: StoreServer, request: JsonObject): JsonElement {
        val series = books(server, request, "series")
        val items = series.map {
            JsonObject().apply {
                addProperty("bookId", it.number("book_id"))
                addProperty("seriesId", it.number("series_id"))
                addProperty("seriesName", it.text("series_name"))
                addProperty("bookThumbnailPath", it.text("book_thumbnail_path"))
            }
        }
        val page = request.number("page", 1)
        val perPage = request.number("resultPerPage", PAGE_SIZE)
        return page(series, page, perPage, "series_id", "seriesList", items.drop((page - 1) * perPage).take(perPage))
    }

    fun userCheckPromotion(server: StoreServer, request: JsonObject): JsonElement {
        val ids = request.getAsJsonArray("bookIds").map { it.asInt }
        return JsonObject().apply {
            add("promotionList", JsonArray().apply {
                store(server).objects("books").filter { it.number("book_id") in ids && it.number("quota_max_order_success") > 0 }.forEach {
                    add(JsonObject().apply {
                        addProperty("bookId", it.number("book_id").toString())
                        addProperty("quotaMaxOrderSuccess", it.number("quota_max_order_success"))
                        addProperty("quotaUsedOrderSuccess", it.number("quota_used_order_success"))
                    })
                }
            })
        }
    }

    /**
     * The store's search by ISBN: page `page_no` (from 1) of `result_per_page` of the books whose
     * ISBN is the filter's value, hyphens aside, in the store's order, with how many there are.
     */
    fun userSearchItems(server: StoreServer, request: JsonObject): JsonElement {
        val filter = request.getAsJsonObject("filter")
        if (filter.text("type") != "isbn") throw ServerFailure(400, "Unknown search type")
        val isbn = filter.text("value").replace("-", "")
        val found = store(server).objects("books").filter { isbn.isNotEmpty() && it.text("isbn").replace("-", "") == isbn }
        val perPage = request.number("result_per_page", 80)
        return JsonObject().apply {
            addProperty("result_type", "search")
            addProperty("count", found.size)
            add("items", JsonArray().apply { found.drop((request.number("page_no", 1) - 1) * perPage).take(perPage).forEach(::add) })
        }
    }

    fun userGetBook(server: StoreServer, request: JsonObject): JsonElement =
        store(server).objects("books").firstOrNull { it.number("book_id") == request.number("bookId") }
            ?: throw ServerFailure(404, "No such book")

    /** The user's shortcut categories in a group (0 for all), with their newest books when asked; none without a user. */
    fun userGetShortcut(server: StoreServer, request: JsonObject): JsonElement {
        val ids = if (user(server, request) == null) emptyList()
        else userEntry(server, request, "shortcuts") { JsonArray() }.asJsonArray.map { it.asInt }
        val group = request.number("categoryGroupId")
        val categories = store(server).objects("categories").filter { it.number("id") in ids && (group == 0 || it.number("group") == group) }
        return JsonObject().apply {
            add("categoryList", JsonArray().apply { categories.forEach(::add) })
            add("shortcutList", JsonArray().apply {
                categories.forEach { category ->
                    val rowRequest = JsonObject().apply {
                        addProperty("cacheId", "CATEGORY_ID")
                        addProperty("value", category.number("id"))
                    }
                    val books = if (request["withBooks"]?.asBoolean == true) books(server, rowRequest, "new").take(PAGE_SIZE) else emptyList()
                    add(JsonObject().apply {
                        addProperty("id", category.number("id"))
                        addProperty("name", category.text("name"))
                        addProperty("cacheCondition", "new")
                        add("bookList", JsonArray().apply { books.forEach(::add) })
                    })
                }
            })
        }
    }

    /** Keeps the categories as the user's shortcuts in place of those the request replaces; the user's others stay. */
    fun userSaveShortcut(server: StoreServer, request: JsonObject): JsonElement {
        val saved = userEntry(server, request, "shortcuts") { JsonArray() }.asJsonArray
        val ids = request.getAsJsonArray("categoryIds").map { it.asInt }
        val replaced = request.getAsJsonArray("replacedIds")?.map { it.asInt }.orEmpty() + ids
        val kept = saved.map { it.asInt }.filter { it !in replaced }
        while (saved.size() > 0) saved.remove(0)
        (kept + ids).forEach { saved.add(it) }
        return JsonObject()
    }

    fun userAddIgnoreBooks(server: StoreServer, request: JsonObject): JsonElement {
        val hidden = userEntry(server, request, "ignored") { JsonObject() }.asJsonObject
        listOf("bookIds" to "books", "seriesIds" to "series").forEach { (field, kind) ->
            val list = hidden.getAsJsonArray(kind) ?: JsonArray().also { hidden.add(kind, it) }
            request.getAsJsonArray(field)?.forEach { if (!list.contains(it)) list.add(it) }
        }
        return JsonObject()
    }

    fun userGetPickComment(server: StoreServer, request: JsonObject): JsonElement {
        val bookId = request.text("bookId").toIntOrNull()
        val comments = store(server).objects("comments").filter { bookId == null || it.number("bookId") == bookId }
        val perPage = request.number("perPage", PAGE_SIZE)
        return JsonObject().apply {
            add("commentList", JsonArray().apply { comments.drop((request.number("page", 1) - 1) * perPage).take(perPage).forEach(::add) })
            addProperty("totalPage", (comments.size + perPage - 1) / perPage)
        }
    }

    /**
     * An order of the store's books, paid by the payment it names: it is kept under the user's orders,
     * and the books the user lacks go on their shelf in a new version of it.
     */
    fun userBuyBooks(server: StoreServer, request: JsonObject): JsonElement {
        val user = server.userOf(request["token"])
        if (request.text("payment").isEmpty()) {
            throw ServerFailure(402, "Not paid")
        }
        val books = request.objects("items").map { item ->
            store(server).objects("books").firstOrNull { it.number("book_id") == item.number("bookId") }
                ?: throw ServerFailure(404, "No book ${item.number("bookId")}")
        }
        userEntry(server, request, "orders") { JsonArray() }.asJsonArray.add(request.deepCopy().apply { remove("token") })
        val shelf = server.data.getAsJsonArray("mybooks").map { it.asJsonObject }.first { it["user_name"] == user["user_name"] }
        val version = shelf.number("version") + 1
        shelf.addProperty("version", version)
        val owned = shelf.getAsJsonArray("books")
        books.filter { book -> owned.none { it.asJsonObject["book_id"] == book["book_id"] } }.forEach { book ->
            owned.add(JsonObject().apply {
                addProperty("version", version)
                addProperty("opt_key", "key-${book.number("book_id")}")
                listOf("book_id", "book_name", "book_author", "category_id").forEach { key -> book[key]?.let { add(key, it) } }
                addProperty("is_sample", 0)
                addProperty("file_type", "meb")
                addProperty("book_edition", 1)
                addProperty("expire_type", "")
                addProperty("content_type", book.text("content_type").ifEmpty { "book" })
            })
        }
        return JsonObject().apply { add("book_ids", JsonArray().apply { books.forEach { add(it["book_id"]) } }) }
    }

    private const val PAGE_SIZE = 10
}
