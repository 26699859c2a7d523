package unnamed

/**
 * What a store cache's value names: nothing (the whole store), a category, a publisher or a
 * category group.
 */
enum class CacheIdType {
    ALL,
    CATEGORY_ID,
    PUBLISHER_ID,
    CATEGORY_GROUP_ID
}
