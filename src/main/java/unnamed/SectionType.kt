package unnamed

/**
 * The kind of list a store section opens as.
 */
enum class SectionType {
    UNKNOW,
    NEW_ENTRY,
    TOP_PAID,
    HALL_OF_FAME,
    RECOMMEND
}
