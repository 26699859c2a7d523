package unnamed

/**
 * The size of the page a store cache is shown on; data is its name on the wire.
 */
enum class PageSize(val data: String) {
    SMALL("small"),
    LARGE("large")
}
