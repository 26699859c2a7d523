package storeserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Part of the store server stand-in: the "MyBook" service's methods, over each user's shelf in the
 * server's data (`mybooks`): its version, its books each with the version it last changed in and
 * its content keys, the ids deleted in each version, and its books in the cloud (`cloud`) each with
 * the version it was moved there in.
 */
object MyBookService {

    private const val PER_PAGE = 2
    private val SERVER_ONLY = setOf("version", "opt_key", "alter_opt_key")

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun shelfOf(server: StoreServer, request: JsonObject): JsonObject {
        val userName = server.userOf(request["token"])["user_name"]
        return server.data.getAsJsonArray("mybooks").map { it.asJsonObject }.first { it["user_name"] == userName }
    }

    private fun booksOf(shelf: JsonObject) = shelf.getAsJsonArray("books").map { it.asJsonObject }

    private fun bookOf(shelf: JsonObject, request: JsonObject): JsonObject =
        booksOf(shelf).firstOrNull { it["book_id"] == request["book_id"] } ?: throw ServerFailure(403, "Not one of your books")

    private fun ids(request: JsonObject) = request.getAsJsonArray("book_ids").map { it.asInt }

    /** [book] as the app is sent it, without what only the server keeps. */
    private fun sent(book: JsonObject) = JsonObject().also { sent -> book.entrySet().filter { it.key !in SERVER_ONLY }.forEach { sent.add(it.key, it.value) } }

    /** The user's cloud books in titles: one a series or subscription, one a single book. */
    private fun cloudTitles(cloud: List<JsonObject>) = JsonArray().apply {
        cloud.groupBy { book -> listOf("series_id", "subs_id").map { book[it]?.asInt ?: 0 }.takeIf { it.any { id -> id != 0 } } ?: book["book_id"] }
            .values.forEach { books ->
                add(JsonObject().apply {
                    listOf("series_id", "series_name", "subs_id", "subs_name").forEach { key -> books[0][key]?.let { add(key, it) } }
                    add("book_list", JsonArray().apply { books.forEach { add(sent(it)) } })
                })
            }
    }

    /**
     * One page of the user's books changed since the version the app holds, with the ids deleted
     * or moved to the cloud since then and the cloud's titles on the first page; all the books when
     * the app holds none or an unknown version.
     */
    fun syncMyBooksIncremental2(server: StoreServer, request: JsonObject): JsonElement {
        val shelf = shelfOf(server, request)
        val version = shelf["version"].asInt
        val since = request["mybooks_version"]?.asInt ?: 0
        val full = since <= 0 || since > version
        val books = booksOf(shelf).filter { full || it["version"].asInt > since }
        val page = request["page"].asInt
        return JsonObject().apply {
            addProperty("has_next_page", page * PER_PAGE < books.size)
            addProperty("version", version)
            addProperty("version_type", if (full) "full" else "incremental")
            addProperty("update", since != version)
            addProperty("bundle_type", 0)
            addProperty("server_datetime", now())
            add("books_in_shelf", JsonArray().apply {
                books.drop((page - 1) * PER_PAGE).take(PER_PAGE).forEach { add(sent(it)) }
            })
            if (page == 1) {
                add("books_deleted", JsonArray().apply {
                    shelf.getAsJsonArray("deleted").map { it.asJsonObject }
                        .filter { !full && it["version"].asInt > since }.forEach { add(it["book_id"]) }
                })
                val cloud = shelf.getAsJsonArray("cloud")?.map { it.asJsonObject }.orEmpty()
                add("books_in_cloud", cloudTitles(cloud))
                add("books_moved_to_cloud", JsonArray().apply {
                    cloud.filter { !full && it["version"].asInt > since }.forEach { add(it["book_id"]) }
                })
            }
        }
    }

    /** Those of the ids asked about that are not on the user's shelf. */
    fun confirmBooksDeleted(server: StoreServer, request: JsonObject): JsonElement {
        val owned = booksOf(shelfOf(server, request)).map { it["book_id"].asInt }
        return JsonObject().apply { add("book_ids", JsonArray().apply { ids(request).filter { it !in owned }.forEach(::add) }) }
    }

    /** The content keys of those of the ids asked about that are on the user's shelf. */
    fun userGetMultipleOptkey(server: StoreServer, request: JsonObject): JsonElement {
        val wanted = ids(request)
        return JsonObject().apply {
            add("opt_keys", JsonArray().apply {
                booksOf(shelfOf(server, request)).filter { it["book_id"].asInt in wanted }.forEach { book ->
                    add(JsonObject().apply {
                        add("book_id", book["book_id"])
                        add("opt_key", book["opt_key"])
                        add("alter_opt_key", book["alter_opt_key"])
                    })
                }
            })
        }
    }

    /** The right to download one of the user's books whose reading period is not over: its keys, paths and data. */
    fun bookDownloadStartMeb(server: StoreServer, request: JsonObject): JsonElement {
        val book = bookOf(shelfOf(server, request), request)
        val expiry = book["borrow_expired_date"]?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        if (expiry.isNotEmpty() && expiry < now()) {
            throw ServerFailure(403, "The reading period is over")
        }
        val id = book["book_id"].asInt
        return JsonObject().apply {
            listOf("opt_key", "alter_opt_key", "page_count", "alter_page_count", "epub_chapter_count", "book_name", "book_author",
                "publisher_name", "file_type", "is_sample", "book_edition", "book_file_size", "borrow_expired_date", "expire_type",
                "alter_is_available", "alter_file_type", "audio_chapter_list").forEach { key -> book[key]?.let { add(key, it) } }
            addProperty("book_path", "/books/$id/$id.${book["file_type"].asString}")
            book["alter_file_type"]?.let { addProperty("alter_book_path", "/books/$id/$id.${it.asString}") }
            addProperty("server_datetime", now())
        }
    }

    /** Notes that one of the user's books was opened; the reading positions the server holds for it. */
    fun userOpenBook(server: StoreServer, request: JsonObject): JsonElement {
        val book = bookOf(shelfOf(server, request), request)
        book.addProperty("opened_datetime", now())
        return JsonObject().apply {
            listOf("current_page_pdf", "reading_pdf_date", "current_chapter_epub", "current_position_epub", "reading_epub_date")
                .forEach { key -> book[key]?.let { add(key, it) } }
            addProperty("server_datetime", now())
        }
    }
}
