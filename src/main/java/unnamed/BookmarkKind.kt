/*
 * Names the two bookmark kinds, each paired with a lowercase type string.
 */
package unnamed

enum class BookmarkKind(val type: String) {
    CATEGORY("category"),
    TAG("tag")
}
