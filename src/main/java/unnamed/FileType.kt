package unnamed

/**
 * The kind of a book file as the server names it: "meb" a PDF book, "mpub" an EPUB book,
 * "mp3meb" an audio book; anything else is unknown.
 */
enum class FileType(val value: String?, val contentType: ContentType) {
    PDF("meb", ContentType.BOOK),
    EPUB("mpub", ContentType.BOOK),
    AUDIO("mp3meb", ContentType.AUDIO),
    UNKNOWN(null, ContentType.BOOK);

    companion object {
        @JvmStatic
        fun fromValue(value: String?): FileType = values().firstOrNull { it.value != null && it.value == value } ?: UNKNOWN
    }
}
