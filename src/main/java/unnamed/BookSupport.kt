package unnamed

/**
 * Which books this app can read: those whose file in use is of a known kind.
 */
object BookSupport {

    @JvmStatic
    fun isSupported(book: Book2): Boolean = FileType.fromValue(book.usingFileType) != FileType.UNKNOWN
}
