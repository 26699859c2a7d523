/*
 * Keeps a queue of book downloads and runs at most one at a time, owning the downloader objects
 * keyed by book id. Books enter through queueBooks, queueBook or queueDownloadsFromAutoSave, get a
 * format-specific downloader, and are appended or prepended to pendingQueue. startNextDownload
 * moves the head of that queue into runningDownloads and starts or resumes it. Downloaders report
 * back through the DownloaderCallback methods, which drop the entry, start the next one and
 * rewrite the saved queue in the users table. The collections are guarded by lock, listener calls
 * are posted to the Main dispatcher, and a partial wake lock is held while work remains.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import java.util.Date
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe

class DownloadManager(val userManager: IUserManager, val myBookManager: BookManager) :
    DownloaderCallback {
    companion object {
        private const val TAG = "MebDownloadManager"
    }

    /**
     * Guards downloadersById, runningDownloads and pendingQueue; every change to them in this
     * class happens inside synchronized(lock).
     */
    private val lock = Any()
    /**
     * When true, startNextDownload returns at once; pause sets it and resume clears it.
     */
    private var paused = false

    /**
     * Every downloader created and not yet completed, canceled, failed or reset, whether pending
     * or running; isDownloading and cancelDownload look here.
     */
    private val downloadersById = HashMap<Int, Downloader>()
    /**
     * Keyed by book id; startNextDownload only adds an entry while this map is empty, so it holds
     * at most one downloader.
     */
    private val runningDownloads =
        HashMap<Int, Downloader>()//current downloads(started)
    /**
     * Start order; startNextDownload always takes the head.
     */
    private val pendingQueue =
        LinkedList<Downloader>()//pending downloads(not started)
    private val listeners = ArrayList<DownloadManagerListener>()

    fun getUserAgent(): String {
        // Falls back to "anonymous" when no user is signed in.
        val userName = userManager.currentUser?.username ?: "anonymous"
        return AppConfig.getUserAgentPrefix() + userName
    }

    /**
     * Refreshed by progressListener, on completion and when the wake lock is taken; the wake-lock
     * watchdog measures idle time from it.
     */
    private var lastDownloadProgressDate: Date = DateUtil.now()

    init {
        // Registration is what lets onReceivedBookFileDeletedEvent receive BookFileDeletedEvent.
        EventBusRegistrar.register(this)
    }

    ///////////////////////////////////////
    //Service Basic Methods
    ///////////////////////////////////////
    fun addListener(listener: DownloadManagerListener) {
        this.listeners.add(listener)
    }

    fun removeListener(listener: DownloadManagerListener) {
        this.listeners.remove(listener)
    }

    fun getDownloader(bookId: Int): Downloader? {
        return this.downloadersById[bookId]
    }

    /**
     * Books that addDownloader rejects (already running, already known and not failed, or
     * unsupported file type) are skipped. Listeners get a single onDownloadsQueued with only the
     * accepted ones, and nothing is started or saved when none were accepted.
     */
    fun queueBooks(books: List<Book2>, isMp3UsingTtsEnabled: Boolean) {
        val downloads = ArrayList<Downloader>()
        for (book in books) {
            val downloader = this.addDownloader(book, isMp3UsingTtsEnabled)
            if (downloader != null) downloads.add(downloader)
        }
        if (downloads.size > 0) {
            CoroutineLauncher.launch(Dispatchers.Main) {
                for (lsnr in this@DownloadManager.listeners) {
                    lsnr.onDownloadsQueued(this@DownloadManager, downloads)
                }
            }
            startNextDownload()
            saveQueueToDb()
        }
    }

    /**
     * With isOptionMenu the downloader goes to the front of pendingQueue, so it is the next to
     * start once the running one ends.
     */
    fun queueBook(book: Book2, isMp3UsingTtsEnabled: Boolean, isOptionMenu: Boolean = false) {
        val downloader = this.addDownloader(book, isMp3UsingTtsEnabled, isOptionMenu)
        if (downloader != null) {
            CoroutineLauncher.launch(Dispatchers.Main) {
                for (lsnr in this@DownloadManager.listeners) {
                    lsnr.onDownloadsQueued(this@DownloadManager, listOf(downloader))
                }
            }
            startNextDownload()
            saveQueueToDb()
        }
    }

    /**
     * Concurrency is one: with pending [A, B] and nothing running, A moves to runningDownloads and
     * B waits until a completion, cancel or failure callback removes A and calls this again.
     */
    fun startNextDownload() {
        if (paused) return
        var pending: Downloader? = null
        synchronized(lock) {
            if (pendingQueue.size > 0 && runningDownloads.size < 1) {
                pending = pendingQueue.removeAt(0)
                // Moving the downloader into runningDownloads under the same lock as the removal
                // keeps two concurrent callers from both taking the same head.
                if (pending != null) runningDownloads[(pending!!.getId())!!] = (pending)!!
            }
        }
        if (pending != null) {
            // A paused downloader (from pause) is resumed, one with partial data resumes from it,
            // and anything else starts fresh.
            if (pending!!.getState() == DownloadState.PAUSED) {
                pending!!.resume()
            } else if (pending!!.canResume()) {
                pending!!.resumePartial()
            } else {
                pending!!.start()
            }
        }
        // Runs even when nothing started, so the wake lock follows whatever work is left in the
        // queue.
        if (pendingQueue.isEmpty() && runningDownloads.isEmpty()) {
            releaseWakeLock()
        } else {
            acquireWakeLock()
        }
    }

    /**
     * Returns a copy with the running download first, then pending ones in queue order;
     * saveQueueToDb depends on this order.
     */
    fun getActiveDownloads(): List<Downloader> {
        val downloads = ArrayList<Downloader>()
        synchronized(lock) {
            downloads.addAll(runningDownloads.values)
            downloads.addAll(pendingQueue)
        }
        return downloads
    }

    /** Tells the listeners again of every queued or running download, so a screen shown anew sees them. */
    fun refreshDownloadState() {
        val downloads = getActiveDownloads()
        if (downloads.isNotEmpty()) {
            CoroutineLauncher.launch(Dispatchers.Main) {
                for (lsnr in this@DownloadManager.listeners) {
                    lsnr.onDownloadsQueued(this@DownloadManager, downloads)
                }
            }
        }
    }

    /**
     * True for pending as well as running downloads, since it checks downloadersById only.
     */
    fun isDownloading(bookId: Int): Boolean {
        return this.getDownloader(bookId) != null
    }

    /**
     * The downloader is removed from all three collections before cancel is called, so
     * startNextDownload cannot pick it again. The queue is not saved here.
     */
    fun cancelDownload(id: Int) {
        val downloader = downloadersById[id]
        if (downloader != null) {
            synchronized(lock) {
                runningDownloads.remove(id)
                downloadersById.remove(id)
                pendingQueue.remove(downloader)
                downloader.cancel()
            }
            CoroutineLauncher.launch(Dispatchers.Main) {
                for (lsnr in this@DownloadManager.listeners) {
                    lsnr.onDownloadsRemoved(this@DownloadManager, listOf(downloader))
                }
            }
            startNextDownload()
        }
    }

    ///////////////////////////////////////
    //Service Management Methods
    ///////////////////////////////////////
    fun reset() {
        // Copied before the clear so listeners can still be told which downloads were dropped.
        val allDownloaders = ArrayList<Downloader>(this.downloadersById.values)
        synchronized(lock) {
            runningDownloads.clear()
            pendingQueue.clear()
            for (downloader in this.downloadersById.values) {
                // The callback is detached before cancel, so the cancel does not reach
                // onDownloadCanceled and start the next download.
                downloader.removeCallback(this)
                downloader.cancel()
            }
            downloadersById.clear()
        }
        releaseWakeLock()

        if (allDownloaders.size > 0) {
            CoroutineLauncher.launch(Dispatchers.Main) {
                for (lsnr in this@DownloadManager.listeners) {
                    lsnr.onDownloadsRemoved(this@DownloadManager, allDownloaders)
                }
            }
        }
        // Writes an empty queue string, as nothing is active any more.
        saveQueueToDb()
    }

    /**
     * The queue is saved before the running downloader is moved, then it is paused and put back at
     * the head of pendingQueue. resume therefore picks it first and, seeing PAUSED, calls resume
     * on it.
     */
    fun pause() {
        this.paused = true
        this.saveQueueToDb()
        synchronized(lock) {
            for (downloader in this.runningDownloads.values) {
                downloader.pause()
                this.pendingQueue.addFirst(downloader)
            }
            runningDownloads.clear()
        }
        releaseWakeLock()
    }

    /**
     * Stores active ids comma-joined: running 12 with pending 7 and 30 gives "12,7,30", and no
     * active downloads gives an empty string. A signed-in user is required, because currentUser is
     * dereferenced with !!.
     */
    fun saveQueueToDb() {
        val activeDownloads = this.getActiveDownloads()
        val queueString = StringBuilder()
        if (activeDownloads.isNotEmpty()) {
            queueString.append((activeDownloads[0].getId()))
            for (i in 1 until activeDownloads.size) {
                queueString.append(",")
                queueString.append(activeDownloads[i].getId())
            }
        }
        AppLog.log(TAG, "Save Queue to DB = $queueString")
        DatabaseUtil.write {
            val userName = userManager.currentUser!!.username
            execSQL(
                "UPDATE users SET download_book_queue = ? WHERE user_name = ?;",
                arrayOf<Any?>(queueString.toString(), userName)
            )
        }
    }

    /**
     * Clears the flag before starting so startNextDownload does not return early.
     */
    fun resume() {
        this.paused = false
        this.startNextDownload()
    }

    /**
     * Reads the saved queue on the IO dispatcher. Null, "NULL" and empty values are ignored. For
     * "12,,abc,7" the blank entry and "abc" (which only logs) both stay 0 and are skipped. Ids
     * with no book in myBookManager are dropped, and the rest are queued with isMp3UsingTtsEnabled
     * false.
     */
    fun queueDownloadsFromAutoSave() {
        CoroutineLauncher.launch(Dispatchers.IO) {
            val bookIds = DatabaseUtil.read {
                var bookIds: String? = ""
                val selectUserSQL = "SELECT * FROM users WHERE user_name = ?;"
                val user = userManager.currentUser
                val userName = user!!.username
                val selectUserArgs = arrayOf<String>(userName)
                val userCursor = rawQuery(selectUserSQL, selectUserArgs)
                if (userCursor.moveToFirst()) {
                    val bookIndex = userCursor.getColumnIndex("download_book_queue")
                    bookIds = userCursor.getString(bookIndex)
                }
                userCursor.close()
                return@read bookIds
            }
            AppLog.log(TAG, "Load Queue from DB = $bookIds")
            if (bookIds != null && bookIds != "NULL" && bookIds != "") {
                val bookIdArray = bookIds.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                val books = ArrayList<Book2>()
                for (bookIdStr in bookIdArray) {

                    var bookId = 0
                    if (bookIdStr != "") {
                        try {
                            bookId = bookIdStr.toInt()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }

                    if (bookId > 0) {
                        val book = myBookManager.getBook(bookId)
                        if (book != null) books.add(book)
                    }
                }
                if (books.size > 0) {
                    queueBooks(books, false)
                }
            }
        }
    }

    ///////////////////////////////////////
    //Callback Receive
    ///////////////////////////////////////
    override fun onDownloadStarted(downloader: Downloader) {
        CoroutineLauncher.launch(Dispatchers.Main) {
            for (lsnr in this@DownloadManager.listeners) {
                lsnr.onDownloadStarted(this@DownloadManager, downloader)
            }
        }
        // Attaching here means only a started download refreshes lastDownloadProgressDate.
        downloader.addProgressListener(progressListener)
        AppLog.log(TAG, "start download item : ${downloader.getId()}")
    }

    /**
     * Left empty; progress time is tracked by progressListener instead.
     */
    override fun onDownloadProgress(downloader: Downloader) {
    }

    /**
     * A single shared instance, so the same object passed to addProgressListener can later be
     * removed with removeProgressListener.
     */
    private val progressListener: DownloadProgressListener =
        object : DownloadProgressListener {
            override fun onDownloadProgress(downloader: Downloader, progress: Double) {
                this@DownloadManager.lastDownloadProgressDate = DateUtil.now()
            }
        }

    override fun onDownloadCompleted(downloader: Downloader) {
        AppLog.log(TAG, "completed download item : ${downloader.getId()}")
        this.lastDownloadProgressDate = DateUtil.now()
        val bookId = downloader.getId()
        synchronized(lock) {
            runningDownloads.remove(bookId)
            downloadersById.remove(bookId)
        }
        downloader.removeCallback(this)
        downloader.removeProgressListener(progressListener)
        // Starting the next download before saving means the saved queue already lists the newly
        // running one first.
        this.startNextDownload()
        this.saveQueueToDb()
        CoroutineLauncher.launch(Dispatchers.Main) {
            for (lsnr in this@DownloadManager.listeners) {
                lsnr.onDownloadCompleted(this@DownloadManager, downloader)
            }
        }
    }

    /**
     * Handles a cancel reported by the downloader itself; the queue removal covers a downloader
     * that was still pending.
     */
    override fun onDownloadCanceled(downloader: Downloader) {
        val bookId = downloader.getId()
        synchronized(lock) {
            runningDownloads.remove(bookId)
            downloadersById.remove(bookId)
            pendingQueue.remove(downloader)
        }
        downloader.removeCallback(this)
        downloader.removeProgressListener(progressListener)
        this.startNextDownload()
        this.saveQueueToDb()
        CoroutineLauncher.launch(Dispatchers.Main) {
            for (lsnr in this@DownloadManager.listeners) {
                lsnr.onDownloadsRemoved(this@DownloadManager, listOf(downloader))
            }
        }
    }

    /**
     * Same cleanup as a cancel, but listeners receive the error code and message through
     * onDownloadFailed.
     */
    override fun onDownloadFailed(downloader: Downloader, errorCode: Int, errorMsg: String) {
        val bookId = downloader.getId()
        synchronized(lock) {
            runningDownloads.remove(bookId)
            pendingQueue.remove(downloader)
            downloadersById.remove(bookId)
        }
        downloader.removeCallback(this)
        downloader.removeProgressListener(progressListener)
        this.startNextDownload()
        this.saveQueueToDb()
        CoroutineLauncher.launch(Dispatchers.Main) {
            for (lsnr in this@DownloadManager.listeners) {
                lsnr.onDownloadFailed(this@DownloadManager, downloader, errorCode, errorMsg)
            }
        }
    }

    ///////////////////////////////////////
    //Helpers
    ///////////////////////////////////////

    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Five minutes in milliseconds (300000).
     */
    private val wakeLockTimeout = 60000L * 5

    /**
     * Only the first call while no lock is held does anything. It creates the lock, resets the
     * idle timestamp so an old value cannot trigger an immediate release, and starts a watchdog.
     * Every 60 s the watchdog compares now with lastDownloadProgressDate; with last progress 6
     * minutes ago, diff 360000 exceeds 300000 and the lock is released. The loop exits once
     * wakeLock is null.
     */
    @SuppressLint("WakelockTimeout")
    @Synchronized
    private fun acquireWakeLock() {
        if (wakeLock == null) {
            val powerManager =
                AppLog.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager

            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "mebDownloadManager:downloadingWakelock"
            )
            wakeLock?.acquire()
            AppLog.log(TAG, "wakeLock acquire")
            //timeout check
            this@DownloadManager.lastDownloadProgressDate = DateUtil.now()
            CoroutineLauncher.launch(Dispatchers.IO) {
                while (wakeLock != null) {
                    delay(60000)
                    val now = DateUtil.now()
                    val diff = now.time - lastDownloadProgressDate.time
                    AppLog.log(TAG, "check wakelock timeout : $diff")
                    if (diff > wakeLockTimeout) {
                        releaseWakeLock()
                    }
                }
            }
        }
    }

    @Synchronized
    private fun releaseWakeLock() {
        if (wakeLock != null) {
            AppLog.log(TAG, "release wakelock")
            wakeLock!!.release()
            wakeLock = null
        }
    }

    /**
     * The alternate file type replaces the primary one only as described below. Types other than
     * mpub, meb and mp3meb give null, and such a book is neither registered nor queued. A created
     * downloader reports to this manager and is recorded by book id.
     */
    private fun createDownloader(book: Book2, isMp3UsingTtsEnabled: Boolean): BookDownloader? {
        var fileType = book.getFileType()
        when {
            // The alternate file type is used only when one is available and isUsingAlter()
            // returns BOOK_ALTER_TYPE_ALTER.
            book.isAlterAvailable() && book.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER -> {
                fileType = book.getAlterFileType()
            }
        }
        val downloader: BookDownloader? = when (fileType) {
            "mpub" -> MpubDownloader(book, isMp3UsingTtsEnabled)
            "meb" -> MebDownloader(book, isMp3UsingTtsEnabled)
            "mp3meb" -> Mp3MebDownloader(book, isMp3UsingTtsEnabled)
            else -> null
        }
        if (downloader != null) {
            downloader.setCallback(this)
            synchronized(lock) {
                downloadersById[book.getBookId()] = downloader
            }
        }
        return downloader
    }

    /**
     * Returns null when the book is running, when it already has a downloader that has not failed,
     * or when its file type is unsupported. A FAILED downloader is replaced by a fresh one. The
     * result goes to the back of pendingQueue, or to the front for isOptionMenu.
     */
    private fun addDownloader(
        book: Book2,
        isMp3UsingTtsEnabled: Boolean,
        isOptionMenu: Boolean = false
    ): Downloader? {
        val bookId = book.getBookId()
        if (runningDownloads.containsKey(bookId)) return null
        var downloader: Downloader? = null
        synchronized(lock) {
            downloader = downloadersById[bookId]
            if (downloader == null) {
                downloader = createDownloader(book, isMp3UsingTtsEnabled)
            } else {
                if (DownloadState.FAILED == downloader!!.getState()) {
                    downloadersById.remove(bookId)
                    downloader = createDownloader(book, isMp3UsingTtsEnabled)
                } else {
                    return null
                }
            }
            if (downloader != null) {
                if (isOptionMenu) {
                    pendingQueue.add(0, downloader!!)
                } else {
                    pendingQueue.add(downloader!!)
                }
            }
        }
        return downloader
    }

    ///////////////////////////////////////
    //Downloads Modifiers
    ///////////////////////////////////////

    @Subscribe
    fun onReceivedBookFileDeletedEvent(event: BookFileDeletedEvent) {
        // Cancels each listed book that has a pending or running downloader, so no download
        // continues for a deleted file.
        for (bookId in event.bookIds) {
            if (this.isDownloading(bookId)) {
                this.cancelDownload(bookId)
            }
        }
    }
}
