package unnamed

/**
 * The condition a store cache is filtered by; data is its name on the wire.
 */
enum class CacheCondition(val data: String) {
    NEW("new"),
    PAID("paid")
}
