package unnamed

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

/**
 * Fetches one picture, such as a book's cover, into the file [filePath], on the IO scope. An URL
 * without a host is on the store's server. The listener hears on the main thread how far the
 * download is and, under [requestId], whether it succeeded.
 */
class ThumbnailDownloadTask(private val requestId: String, private val filePath: String, private val listener: Listener) {

    /**
     * Hears of a [ThumbnailDownloadTask].
     */
    interface Listener {
        fun onDownloaded(requestId: String, success: Boolean, savedPath: String)

        fun onProgress(requestId: String, bytesRead: Int, contentLength: Long, done: Long)
    }

    private val main = Handler(Looper.getMainLooper())

    fun execute(url: String) = IoScope.launchTask {
        val file = File(filePath)
        val success = runCatching {
            val connection = URL(URL("https://${AppConfig.apiHost}/"), url).openConnection()
            val length = connection.contentLengthLong
            var done = 0L
            connection.getInputStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer).takeIf { it >= 0 } ?: break
                        output.write(buffer, 0, read)
                        done += read
                        val soFar = done
                        main.post { listener.onProgress(requestId, read, length, soFar) }
                    }
                }
            }
        }.onFailure { AppLog.warn("Picture $url not fetched: $it"); file.delete() }.isSuccess
        main.post { listener.onDownloaded(requestId, success, filePath) }
    }
}
