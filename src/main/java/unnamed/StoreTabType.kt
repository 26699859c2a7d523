package unnamed

/**
 * Which store tab a page is: its menu-hit row differs for cartoons and for other books.
 */
enum class StoreTabType {
    ALL,
    CARTOON,
    OTHER
}
