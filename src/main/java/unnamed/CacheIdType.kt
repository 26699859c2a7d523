package unnamed

/**
 * What a store cache's value names: nothing (the whole store), a category, a publisher, a
 * category group, a series, an author or a list of the store's.
 */
enum class CacheIdType {
    ALL,
    CATEGORY_ID,
    PUBLISHER_ID,
    CATEGORY_GROUP_ID,
    SERIES_ID,
    AUTHOR,
    LIST_ID
}
