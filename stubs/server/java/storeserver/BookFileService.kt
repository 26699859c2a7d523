package storeserver

import com.sun.net.httpserver.HttpExchange

/**
 * Part of the store server stand-in: the files of the books on its users' shelves, at the paths
 * the "MyBook" download start hands out (`/books/<id>/<id>.<type>`). A file is made from its
 * book's data: `book_file_size` bytes. A `Range: bytes=N-` request gets the rest from byte N.
 */
object BookFileService {

    fun serve(server: StoreServer, exchange: HttpExchange) {
        val id = exchange.requestURI.path.split("/").getOrNull(2)?.toIntOrNull()
        val book = synchronized(server) {
            server.data.getAsJsonArray("mybooks").flatMap { it.asJsonObject.getAsJsonArray("books") }
                .map { it.asJsonObject }.firstOrNull { it["book_id"].asInt == id }
        }
        if (id == null || book == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val size = book["book_file_size"].asInt
        val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore("-")?.toIntOrNull() ?: 0
        exchange.sendResponseHeaders(if (from > 0) 206 else 200, (size - from).toLong())
        exchange.responseBody.use { out -> out.write(ByteArray(size - from) { (((from + it) * 31 + id) % 251).toByte() }) }
    }
}
