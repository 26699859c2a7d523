package unnamed

/**
 * Downloads an EPUB book's file ("mpub").
 */
class MpubDownloader(book: Book2, isMp3UsingTtsEnabled: Boolean) : BookDownloader(book, isMp3UsingTtsEnabled, "mpub") {

    /** Where EPUB files land, without a download. */
    companion object instance {
        /** The path of [book]'s EPUB file in its folder. */
        fun getFilePath(book: Book2): String = filePath(book, "mpub")
    }
}
