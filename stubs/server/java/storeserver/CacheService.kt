package storeserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Part of the store server stand-in: the "Cache" service's methods, over the server's data.
 */
object CacheService {

    /** One page (1-based) of the articles of the species that match the condition, for a known token. */
    fun userGetCacheArticle(server: StoreServer, request: JsonObject): JsonElement {
        server.userOf(request["token"])
        val species = request["articleSpecies"].asString
        val condition = request.getAsJsonObject("cacheOption")["condition"].asString
        val perPage = request["perPage"].asInt
        val matching = server.data.getAsJsonArray("articles").map { it.asJsonObject }
            .filter { it["species"].asString == species && it["condition"].asString == condition }
        return JsonObject().apply {
            addProperty("count", matching.size)
            add("article_list", JsonArray().apply {
                matching.drop((request["page"].asInt - 1) * perPage).take(perPage).forEach(::add)
            })
        }
    }
}
