package unnamed

/**
 * The kind of a store cache; data is its name on the wire.
 */
sealed class CacheType(val data: String) {

    object ARTICLE : CacheType("article")
}
