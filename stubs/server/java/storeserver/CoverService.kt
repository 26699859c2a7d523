package storeserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Part of the store server stand-in: the covers of the store's books, at `/covers/<id>/<size>.gif`
 * ("small" or "large"), each a plain picture of a colour of its book's own, and the "MyBook" method
 * that hands out their addresses.
 */
object CoverService {

    private val WIDTHS = mapOf("small" to 60, "large" to 120)

    private fun isStoreBook(server: StoreServer, id: Int?) = synchronized(server) {
        server.data.getAsJsonObject("store").getAsJsonArray("books").any { it.asJsonObject["book_id"].asInt == id }
    }

    /** The address, on this server, of the cover of the store's book `book_id` in the `size` asked. */
    fun getBookThumbnailLink(server: StoreServer, request: JsonObject): JsonElement {
        val id = request["book_id"].asInt
        val size = request["size"].asString
        if (!isStoreBook(server, id) || size !in WIDTHS) throw ServerFailure(404, "No such cover")
        return JsonObject().apply { addProperty("link", "/covers/$id/$size.gif") }
    }

    fun serve(server: StoreServer, exchange: HttpExchange) {
        val parts = exchange.requestURI.path.split("/")
        val id = parts.getOrNull(2)?.toIntOrNull()
        val width = WIDTHS[parts.getOrNull(3)?.removeSuffix(".gif")]
        if (id == null || width == null || !isStoreBook(server, id)) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val image = BufferedImage(width, width * 4 / 3, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(id * 0x3A5F17 and 0xFFFFFF)
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "gif", it) }.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
