package storeserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Stand-in for the store's server, which can't be had: an HTTPS server on loopback with its own
 * certificate (stubs/server/localhost.p12), answering the app's calls from its JSON data file
 * (stubs/server/data.json). A call is a POST of `{"service", "method", "data"}`; the answer is
 * `{"status": {"success", "code", "message", "description"}, "data"}`, except that the methods of
 * [topLevel] answer beside the status instead of in "data". Each service's methods are registered
 * in [methods].
 */
class StoreServer(dataFile: File = File(DIR, "data.json")) {

    /** The server's data, read from its file; methods read and change it under this server's lock. */
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    private val methods: Map<String, (StoreServer, JsonObject) -> JsonElement> = mapOf(
        "Cache/userGetCacheArticle" to CacheService::userGetCacheArticle,
        "MyBook/syncMyBooksIncremental2" to MyBookService::syncMyBooksIncremental2,
        "MyBook/confirmBooksDeleted" to MyBookService::confirmBooksDeleted,
        "MyBook/userGetMultipleOptkey" to MyBookService::userGetMultipleOptkey,
        "MyBook/bookDownloadStartMeb" to MyBookService::bookDownloadStartMeb,
        "MyBook/userOpenBook" to MyBookService::userOpenBook,
        "GenreTags/userSearchAssignedGenreTagByUser" to GenreTagsService::userSearchAssignedGenreTagByUser,
        "GenreTags/userSearchNotAssigneGenreTagsBookList" to GenreTagsService::userSearchNotAssigneGenreTagsBookList,
        "GenreTags/userAssignGenreTags" to GenreTagsService::userAssignGenreTags,
        "GenreTags/userSearchGenreTags" to GenreTagsService::userSearchGenreTags,
        "GenreTags/userGetGenreTagsByBookId" to GenreTagsService::userGetGenreTagsByBookId,
        "AudioBook/userGetAudioProgress" to AudioBookService::userGetAudioProgress,
        "AudioBook/userSaveAudioProgress" to AudioBookService::userSaveAudioProgress,
        "Store/userGetBanner" to StoreService::userGetBanner,
        "Store/userGetMultipleCache" to StoreService::userGetMultipleCache,
        "Store/userGetCacheItems" to StoreService::userGetCacheItems,
        "Store/userGetSeriesPage" to StoreService::userGetSeriesPage,
        "Store/userCheckPromotion" to StoreService::userCheckPromotion,
        "Store/userGetBook" to StoreService::userGetBook,
        "Store/userGetShortcut" to StoreService::userGetShortcut,
        "Store/userSaveShortcut" to StoreService::userSaveShortcut,
        "Store/userAddIgnoreBooks" to StoreService::userAddIgnoreBooks,
        "Store/userGetPickComment" to StoreService::userGetPickComment,
        "WishList/userGetWishAndFollowList" to WishListService::userGetWishAndFollowList,
        "WishList/userGetItemListData" to WishListService::userGetItemListData,
        "WishList/userAddItemListToWishList" to WishListService::userAddItemListToWishList,
        "WishList/userUpdateWishList" to WishListService::userUpdateWishList,
        "Store/userGetBuffetMember" to BuffetService::userGetBuffetMember,
        "Store/userGetBuffetPopularBooks" to BuffetService::userGetBuffetPopularBooks,
        "Store/userBuyBooks" to StoreService::userBuyBooks,
        "Store/userSearchItems" to StoreService::userSearchItems,
        "MyBook/getBookThumbnailLink" to CoverService::getBookThumbnailLink
    )

    private val topLevel = setOf("MyBook/getBookThumbnailLink")

    /** Starts serving on loopback at [port], 0 for a free one. */
    fun start(port: Int = 0): HttpsServer =
        HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/private/meb/api/released/index.php", ::handle)
            createContext("/books/") { BookFileService.serve(this@StoreServer, it) }
            createContext("/covers/") { CoverService.serve(this@StoreServer, it) }
            start()
        }

    /** The user whose token is [token], or a failure. */
    fun userOf(token: JsonElement?): JsonObject =
        data.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it["token"] == token }
            ?: throw ServerFailure(401, "Invalid token")

    private fun handle(exchange: HttpExchange) {
        val call = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val name = call["service"].asString + "/" + call["method"].asString
        val answer = JsonObject()
        try {
            val method = methods[name] ?: throw ServerFailure(404, "Unknown method $name")
            val result = synchronized(this) { method(this, call.getAsJsonObject("data")) }
            if (name in topLevel) result.asJsonObject.entrySet().forEach { answer.add(it.key, it.value) } else answer.add("data", result)
            answer.add("status", status(true, 0, "OK", ""))
        } catch (failure: ServerFailure) {
            answer.add("status", status(false, failure.code, "Failed", failure.description))
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun status(success: Boolean, code: Int, message: String, description: String) = JsonObject().apply {
        addProperty("success", success)
        addProperty("code", code)
        addProperty("message", message)
        addProperty("description", description)
    }

    companion object {
        private val DIR = File("stubs/server")
        private val PASSWORD = "storeserver".toCharArray()

        /** Serves with the certificate of localhost.p12 and trusts it, so clients may use it too. */
        val sslContext: SSLContext by lazy {
            val keyStore = KeyStore.getInstance("PKCS12")
            File(DIR, "localhost.p12").inputStream().use { keyStore.load(it, PASSWORD) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD) }
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        }

        /** Starts the server by hand, on the port given or 8443. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StoreServer().start(args.firstOrNull()?.toInt() ?: 8443)
            println("Store server stand-in on https://127.0.0.1:${server.address.port}/")
        }
    }
}
