package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics

/**
 * The covers of a list of books: the size to fetch for the screen, and the covers read from their
 * folder, kept so that a list read each file once. A cover not there yet is looked for again once
 * [markDownloaded] tells of it.
 */
object ThumbnailUtil {

    private val covers = HashMap<String, Bitmap?>()

    /** The cover size for the screen: "large" on dense screens, else "small". */
    @JvmStatic
    fun getDensitySuffix(context: Context): String =
        if (context.resources.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) "large" else "small"

    /** The cover of [book] in the covers [folder], or null while it has none there. */
    @JvmStatic
    fun getThumbnail(folder: String, book: Book2): Bitmap? = synchronized(covers) {
        covers.getOrPut(folder + book.bookId) { BitmapFactory.decodeFile(folder + book.thumbnailFileName) }
    }

    /** Tells that the cover of the book [bookId] has been saved in [folder]. */
    @JvmStatic
    fun markDownloaded(folder: String, bookId: Int) {
        synchronized(covers) { covers.remove(folder + bookId) }
    }
}
