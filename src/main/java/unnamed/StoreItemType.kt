package unnamed

/**
 * The kind of one row of a store tab.
 */
enum class StoreItemType {
    BANNER,
    MINI_BANNER,
    BOOK,
    PROMOTION_BOOK,
    SERIES_BOOK,
    RECOMMENT_BOOK,
    PICK_COMMENT,
    SHORT_CUT,
    SHORT_CUT_BOOK,
    PERSONALIZE,
    MENU_HIT
}
