package unnamed

/**
 * The reader a book opens in.
 */
enum class ReaderType {
    Pdf,
    Epub,
    Audio
}
