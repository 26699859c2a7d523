package unnamed

/**
 * The user's lists, as the server numbers them.
 */
enum class ItemListType(val value: Int) {
    WISH_LIST(1),
    FOLLOW_LIST(2)
}
