package storeserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Part of the store server stand-in: the "AudioBook" service's methods, over the listening
 * positions in the server's data (`audioBooks`: one a user's book, of the books on that user's
 * shelf in `mybooks`).
 */
object AudioBookService {

    private val KEYS = listOf("chapter_id", "current_sec", "last_open_time")

    /** The user's name, once [request]'s book is known to be on the user's shelf. */
    private fun ownerOf(server: StoreServer, request: JsonObject): JsonElement {
        val userName = server.userOf(request["token"])["user_name"]
        server.data.getAsJsonArray("mybooks").map { it.asJsonObject }.first { it["user_name"] == userName }
            .getAsJsonArray("books").firstOrNull { it.asJsonObject["book_id"] == request["book_id"] }
            ?: throw ServerFailure(403, "Not one of your books")
        return userName
    }

    private fun positionOf(server: StoreServer, userName: JsonElement, request: JsonObject): JsonObject? =
        server.data.getAsJsonArray("audioBooks").map { it.asJsonObject }
            .firstOrNull { it["user_name"] == userName && it["book_id"] == request["book_id"] }

    /** The position the server holds for one of the user's books. */
    fun userGetAudioProgress(server: StoreServer, request: JsonObject): JsonElement {
        val position = positionOf(server, ownerOf(server, request), request) ?: throw ServerFailure(404, "No position kept")
        return JsonObject().apply { KEYS.forEach { add(it, position[it]) } }
    }

    /** Keeps the position sent for one of the user's books in place of the one held. */
    fun userSaveAudioProgress(server: StoreServer, request: JsonObject): JsonElement {
        val userName = ownerOf(server, request)
        val position = positionOf(server, userName, request) ?: JsonObject().also {
            it.add("user_name", userName)
            it.add("book_id", request["book_id"])
            server.data.getAsJsonArray("audioBooks").add(it)
        }
        KEYS.forEach { position.add(it, request[it]) }
        return JsonObject()
    }
}
