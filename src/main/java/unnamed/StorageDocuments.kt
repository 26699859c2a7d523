package unnamed

import android.net.Uri
import androidx.documentfile.provider.DocumentFile

/**
 * The storage folder the user picked for books, a document tree.
 */
object StorageDocuments {

    /** The folder [name] in the picked storage folder, or null. */
    @JvmStatic
    fun findBookFolder(name: String): DocumentFile? = GlobalVariables.getStorageTreeUri()?.let {
        DocumentFile.fromTreeUri(AppLog.getAppContext(), Uri.parse(it))?.findFile(name)
    }
}
