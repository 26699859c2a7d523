package unnamed

import java.io.File

/**
 * The downloads of EPUB books ("mpub" files): where a book's file lands.
 */
class MpubDownloader {

    /** The path of [book]'s EPUB file in its folder. */
    fun getFilePath(book: Book2): String = BookFilePaths.getPath(book.bookId) + File.separator + book.bookId + ".mpub"

    companion object {
        @JvmField
        val instance = MpubDownloader()
    }
}
