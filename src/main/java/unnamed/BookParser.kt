package unnamed

import org.json.JSONObject

/**
 * Reads a book of the store's search results, as the server sends it, into a [Book2].
 */
class BookParser(private val json: JSONObject) {

    fun parse(): Book2 = Book2(json.getInt("book_id")).apply {
        bookName = json.optString("book_name", null)
        author = json.optString("book_author", null)
        publisherName = json.optString("publisher_name", null)
        priceBaht = json.optDouble("book_baht_price", 0.0)
        thumbnailPath = json.optString("book_thumbnail_path", null)
        thumbnailEdition = json.optInt("thumbnail_edition", 1)
    }
}
