package unnamed

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Files behind content URIs.
 */
object UriUtil {

    /** A file that holds what [uri] names: a copy in the app's cache, or null when it can't be read. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        val copy = File(context.cacheDir, "picked_" + uri.lastPathSegment?.replace('/', '_'))
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { copy.outputStream().use { out -> it.copyTo(out) } }
        return copy.path
    }
}
