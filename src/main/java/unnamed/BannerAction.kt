package unnamed

/**
 * What a tap on a banner does; data is its name on the wire.
 */
enum class BannerAction(val data: String) {
    OPEN_APP_STORE("appstore"),
    OPEN_BOOK("book"),
    OPEN_BOOK_LIST("booklist"),
    OPEN_CATEGORY("category"),
    OPEN_PUBLISHER("publisher"),
    OPEN_SERIES("series"),
    OPEN_AUTHOR("author"),
    OPEN_WEBSITE("website"),
    OPEN_WEBVIEW("webview")
}
