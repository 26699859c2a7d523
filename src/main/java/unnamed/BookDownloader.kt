/*
 * Downloads one book's file: run asks the book manager for a download grant on an IO coroutine,
 * takes the alter or main path it returns, then streams the file over HTTPS into the book's
 * folder. When bytes are already there, it asks only for the rest with a Range request. pause and
 * cancel write the volatile state from other threads, and the coroutine checks it so that a
 * stopped download reports neither failure nor completion.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Downloads one book's file of type [extension]: asks the server to start the download, then
 * fetches the file it names over HTTPS into the book's folder, continuing a partly fetched file.
 */
abstract class BookDownloader(
        val book: Book2,
        val isMp3UsingTtsEnabled: Boolean,
        private val extension: String
) : Downloader {

    /**
     * Codes passed to onDownloadFailed: the grant gave no path, or fetching threw.
     */
    companion object {
        const val ERROR_NOT_GRANTED = -10
        const val ERROR_TRANSFER = -11

        /** Where [book]'s file of type [extension] lands. */
        fun filePath(book: Book2, extension: String): String =
                BookFilePaths.getPath(book.bookId) + File.separator + book.bookId + "." + extension
    }

    private var callback: DownloaderCallback? = null
    private val progressListeners = mutableListOf<DownloadProgressListener>()

    /**
     * Volatile because pause and cancel write it while the download coroutine reads it.
     */
    @Volatile
    private var state = DownloadState.QUEUED
    private var job: Job? = null

    fun setCallback(callback: DownloaderCallback) {
        this.callback = callback
    }

    override fun getId(): Int? = book.bookId

    override fun getState(): DownloadState = state

    override fun removeCallback(callback: DownloaderCallback) {
        if (this.callback === callback) this.callback = null
    }

    override fun addProgressListener(listener: DownloadProgressListener) {
        synchronized(progressListeners) { progressListeners.add(listener) }
    }

    override fun removeProgressListener(listener: DownloadProgressListener) {
        synchronized(progressListeners) { progressListeners.remove(listener) }
    }

    /**
     * start drops any partial file so the fetch begins at byte zero; resume and resumePartial keep
     * it and continue from its length.
     */
    override fun start() {
        File(filePath(book, extension)).delete()
        run()
    }

    override fun resume() = run()

    override fun canResume(): Boolean = File(filePath(book, extension)).length() > 0

    override fun resumePartial() = run()

    override fun pause() {
        state = DownloadState.PAUSED
        job?.cancel()
    }

    /**
     * Unlike pause, this deletes the partial file and tells the callback itself, since the
     * coroutine stays silent once it sees CANCELED.
     */
    override fun cancel() {
        state = DownloadState.CANCELED
        job?.cancel()
        File(filePath(book, extension)).delete()
        callback?.onDownloadCanceled(this)
    }

    private fun run() {
        state = DownloadState.DOWNLOADING
        job = IoScope.launch {
            callback?.onDownloadStarted(this@BookDownloader)
            val granted = getMyBookManager().downloadBookSync(book.bookId).response
            // Only books using the alter type take the alter path; a null response or an empty
            // path fails with ERROR_NOT_GRANTED.
            val path = if (book.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) granted?.alter_book_path else granted?.book_path
            if (path.isNullOrEmpty()) {
                fail(ERROR_NOT_GRANTED, "The server did not grant the download")
                return@launch
            }
            try {
                fetch("https://${AppConfig.apiHost}$path", File(filePath(book, extension)))
            } catch (e: Exception) {
                // An exception thrown after pause or cancel changed the state is not reported as a
                // failure.
                if (state == DownloadState.DOWNLOADING) fail(ERROR_TRANSFER, e.message ?: e.toString())
                return@launch
            }
            if (state == DownloadState.DOWNLOADING) {
                state = DownloadState.COMPLETED
                callback?.onDownloadCompleted(this@BookDownloader)
            }
        }
    }

    private suspend fun fetch(url: String, file: File) {
        file.parentFile?.mkdirs()
        val done = file.length()
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            connection.setRequestProperty("User-Agent", getMebDownloadManager().getUserAgent())
            // A 206 answer means the server sent only the tail, so the total adds the bytes held
            // and the file is appended; any other answer rewrites the file. For example, with 400
            // bytes held and 600 returned, the total is 1000 and progress starts at 40%.
            if (done > 0) connection.setRequestProperty("Range", "bytes=$done-")
            val partial = connection.responseCode == HttpsURLConnection.HTTP_PARTIAL
            val total = connection.contentLengthLong + if (partial) done else 0
            var written = if (partial) done else 0
            connection.inputStream.use { input ->
                FileOutputStream(file, partial).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    // Reading stops once pause or cancel cancels the job, and the bytes already
                    // written are kept.
                    while (kotlinx.coroutines.currentCoroutineContext().isActive) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        written += read
                        val progress = if (total > 0) 100.0 * written / total else 0.0
                        // Listeners are copied under the lock so that one can remove itself while
                        // it is being called.
                        synchronized(progressListeners) { progressListeners.toList() }.forEach { it.onDownloadProgress(this, progress) }
                        callback?.onDownloadProgress(this)
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun fail(errorCode: Int, errorMsg: String) {
        state = DownloadState.FAILED
        callback?.onDownloadFailed(this, errorCode, errorMsg)
    }
}
