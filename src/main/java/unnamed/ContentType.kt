package unnamed

/**
 * What a book holds: text to read or sound to listen to, as the server names it ("audio" for
 * sound, anything else text).
 */
enum class ContentType(val value: String) {
    BOOK("book"),
    AUDIO("audio");

    companion object {
        @JvmStatic
        fun fromValue(value: String?): ContentType = if (value == AUDIO.value) AUDIO else BOOK
    }
}
