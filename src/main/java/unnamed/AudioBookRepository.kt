/*
 * Loads an audiobook for a user from a local store or the network, saves downloaded data back
 * locally, and hands it on with the chapter and second where playback should resume. Each public
 * call is a chain of callbacks: a local lookup or download goes first, and the network is used
 * either as the fallback or, in refreshAudioBook, as the source. Every delivery ends in
 * deliverBook, whose resume point comes from fetchProgress. Progress is written to both stores
 * with one shared timestamp, while bookmarks are read and written only through the local source.
 */
package unnamed

import android.content.Context
import com.belroto.meb.audiobook.business.AudioBook
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse

class AudioBookRepository(private val context: Context) : AudioBookRepositoryContract {
    /**
     * The companion builds instances through SingletonHolder, which is given the constructor
     * reference and takes a Context.
     */
    companion object Factory : SingletonHolder<AudioBookRepositoryContract, Context>(::AudioBookRepository)

    /**
     * Both sources are created lazily on first use; only the local source keeps the context.
     */
    private val audioBookNetworkDataSource by lazy { AudioBookNetworkSource() }
    private val audioBookLocalDataSource by lazy { AudioBookLocalSource(context) }

    override fun loadAudioBook(
        bookId: Int,
        user: User,
        onFail: () -> Unit,
        onSuccess: (Triple<AudioBook, Int, Int>) -> Unit
    ) {
        // The hashed device UUID is passed to the mapper so every mapped book carries it.
        val deviceId = DeviceUuidHasher.hash(GlobalVariables.getDeviceUuid(context).toString())

        // The third argument is the failure path: when no local record exists, the book is
        // downloaded from the network and treated as local (true).
        audioBookLocalDataSource.fetchAudioBook(bookId, user, {
            audioBookNetworkDataSource.downloadAudioBook(bookId, user, DeviceUuidHasher.hash(GlobalVariables.getDeviceUuid(context).toString()), true, onFail) {
                // The mapped book is written locally with empty callbacks, so a failed save does
                // not stop delivery.
                audioBookLocalDataSource.saveAudioBook(user, AudioBookMapper.map(it.first, bookId, deviceId, user, true), {}, {})
                // If no progress can be found in either store, the null chapter and second make
                // deliverBook start at the first chapter at 0 s.
                fetchProgress(user, bookId, { chapterId, currentSec, position ->
                    deliverBook(null, it.first, bookId, true, deviceId, user, chapterId, currentSec, onFail, onSuccess)
                }, {
                    deliverBook(null, it.first, bookId, true, deviceId, user, null, null, onFail, onSuccess)
                })
            }
        }, { isLocal ->
            audioBookLocalDataSource.downloadAudioBook(bookId, user, DeviceUuidHasher.hash(GlobalVariables.getDeviceUuid(context).toString()), isLocal, {
                // The local download failed, so the network download is tried with the same
                // isLocal flag.
                audioBookNetworkDataSource.downloadAudioBook(bookId, user, DeviceUuidHasher.hash(GlobalVariables.getDeviceUuid(context).toString()), isLocal, onFail) {
                    audioBookLocalDataSource.saveAudioBook(user, AudioBookMapper.map(it.first, bookId, deviceId, user, isLocal), {}, {})
                    fetchProgress(user, bookId, { chapterId, currentSec, position ->
                        deliverBook(null, it.first, bookId, isLocal, deviceId, user, chapterId, currentSec, onFail, onSuccess)
                    }, {
                        deliverBook(null, it.first, bookId, isLocal, deviceId, user, null, null, onFail, onSuccess)
                    })
                }
            }, {
                // The local copy succeeded, so it goes to deliverBook as the local argument with
                // no network model.
                fetchProgress(user, bookId, { chapterId, currentSec, position ->
                    deliverBook(it.first, null, bookId, isLocal, deviceId, user, chapterId, currentSec, onFail, onSuccess)
                }, {
                    deliverBook(it.first, null, bookId, isLocal, deviceId, user, null, null, onFail, onSuccess)
                })
            })
        })
    }

    override fun refreshAudioBook(
        bookId: Int,
        user: User,
        onFail: () -> Unit,
        onSuccess: (Triple<AudioBook, Int, Int>) -> Unit
    ) {
        val deviceId = DeviceUuidHasher.hash(GlobalVariables.getDeviceUuid(context).toString())

        // A missing local record goes straight to onFail; otherwise the network copy always
        // replaces the local one.
        audioBookLocalDataSource.fetchAudioBook(bookId, user, onFail) { isLocal ->
            audioBookNetworkDataSource.downloadAudioBook(bookId, user, DeviceUuidHasher.hash(GlobalVariables.getDeviceUuid(context).toString()), isLocal, onFail) {
                audioBookLocalDataSource.saveAudioBook(user, AudioBookMapper.map(it.first, bookId, deviceId, user, isLocal), {}, {})
                fetchProgress(user, bookId, { chapterId, currentSec, position ->
                    deliverBook(null, it.first, bookId, isLocal, deviceId, user, chapterId, currentSec, onFail, onSuccess)
                }, {
                    deliverBook(null, it.first, bookId, isLocal, deviceId, user, null, null, onFail, onSuccess)
                })
            }
        }
    }

    // Prefers the network response; falls back to the first chapter when the saved one is not in the book
    private fun deliverBook(
        local: BookDownloadStartMebResponse?,
        network: BookDownloadStartMebResponse?,
        bookId: Int,
        isLocal: Boolean,
        deviceId: String,
        user: User,
        chapterId: Int?,
        currentSec: Int?,
        onFail: () -> Unit,
        onSuccess: (Triple<AudioBook, Int, Int>) -> Unit
    ) {
        // Only one of local and network is passed by the callers; a null result for both reports
        // failure.
        val model = network ?: local
        if (model == null) {
            onFail.invoke()
            return
        }
        val book = AudioBookMapper.map(model, bookId, deviceId, user, isLocal)
        // Keeps chapterId only if the book has a chapter with that id. With chapters 3 and 7, a
        // saved 7 stays 7 and a saved 9 becomes 3; the fallback needs at least one chapter.
        val chapter = book.chapters.firstOrNull {
            chapterId?.let { invokedChapterId -> it.id == invokedChapterId } == true
        }?.let { chapterId } ?: book.chapters.first().id
        // A missing second becomes 0.
        onSuccess.invoke(Triple(book, chapter, currentSec ?: 0))
    }


    // Uses whichever of the local and remote playing positions is further along
    fun fetchProgress(
        user: User,
        bookId: Int,
        onSuccess: (chapterId: Int, currentSec: Int, position: Long) -> Unit,
        onFail: () -> Unit
    ) {
        // If the local read fails, the network result or its failure is passed on unchanged.
        audioBookLocalDataSource.fetchProgress(
            userName = user.username,
            token = user.token,
            bookId = bookId,
            onSuccess = { localChapterId, localCurrentSec, localPlayingPosition ->
                audioBookNetworkDataSource.fetchProgress(
                    deviceId = user.username,
                    token = user.token,
                    bookId = bookId,
                    onSuccess = { remoteChapterId, remoteCurrentSec, remotePlayingPosition ->
                        if (remotePlayingPosition >= localPlayingPosition) {
                            // A tie goes to the remote value; with local 120000 and remote 90000
                            // the local chapter and second win.
                            onSuccess.invoke(remoteChapterId, remoteCurrentSec, remotePlayingPosition)
                        } else {
                            // If only the remote read fails, the local progress is still reported
                            // as a success.
                            onSuccess.invoke(localChapterId, localCurrentSec, localPlayingPosition)
                        }
                    }, onFail = {
                        onSuccess.invoke(localChapterId, localCurrentSec, localPlayingPosition)
                    }
                )
            },
            onFail = {
                audioBookNetworkDataSource.fetchProgress(
                    deviceId = user.username,
                    token = user.token,
                    bookId = bookId,
                    onSuccess = onSuccess,
                    onFail = onFail
                )
            })
    }

    override fun saveProgress(
        isLocal: Boolean,
        user: User,
        bookId: Int,
        chapterId: Int,
        currentSec: Int,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // Both stores get the same timestamp, which keeps the later position comparison in
        // fetchProgress consistent.
        val timeStamp = System.currentTimeMillis()
        // The remote save runs only after the local save succeeds and only when isLocal is false;
        // a local failure calls onFail without trying the network.
        audioBookLocalDataSource.saveProgress(
            userName = user.username,
            token = user.token,
            bookId = bookId,
            chapterId = chapterId,
            currentSec = currentSec,
            timeStamp = timeStamp,
            onSuccess = {
                if (isLocal) onSuccess.invoke() else audioBookNetworkDataSource.saveProgress(
                    deviceId = user.username,
                    token = user.token,
                    bookId = bookId,
                    chapterId = chapterId,
                    currentSec = currentSec,
                    timeStamp = timeStamp,
                    onSuccess = onSuccess,
                    onFail = onFail
                )
            },
            onFail = onFail
        )
    }

    override fun fetchBookmarks(
        user: User,
        bookId: Int,
        onSuccess: (List<Bookmark>) -> Unit,
        onFail: () -> Unit
    ) {
        // Bookmarks are read only from the local store.
        audioBookLocalDataSource.fetchBookmarks(user.username, bookId, onSuccess, onFail)
    }

    override fun addBookmark(
        bookId: Int,
        user: User,
        chapterId: Int,
        position: Long,
        callback: (List<Bookmark>) -> Unit
    ) {
        // Reads the current list, merges the new bookmark into it and saves the result. If the
        // read fails, callback is never invoked.
        audioBookLocalDataSource.fetchBookmarks(user.username, bookId, onSuccess = { localBookmarks ->
            val addedBookmark = Bookmark(user.username, bookId, chapterId, position)
            val bookmarks = BookmarkMerger.merge(localBookmarks, addedBookmark)
            audioBookLocalDataSource.saveBookmarks(bookId, user.username, bookmarks) {
                // The caller gets the merged list that was saved, not a reloaded one.
                callback.invoke(bookmarks)
            }
        }, onFail = { /*Nothing to do*/ })
    }

    override fun deleteBookmark(user: User, bookmark: Bookmark, callback: (List<Bookmark>) -> Unit) {
        // The bookmark is only marked; the list is then read again so the callback reflects the
        // store after marking.
        audioBookLocalDataSource.markBookmarkForDeletion(bookmark) {
            audioBookLocalDataSource.fetchBookmarks(user.username, bookmark.id, callback, onFail = { /*Nothing to do*/ })
        }
    }

    override fun updateBookmarks(
        bookId: Int,
        user: User,
        bookmarks: List<Bookmark>,
        callback: (List<Bookmark>) -> Unit
    ) {
        // Saves the given list, then returns the list reloaded from the store rather than the list
        // passed in; a failed reload never calls back.
        audioBookLocalDataSource.saveBookmarks(bookId, user.username, bookmarks) {
            audioBookLocalDataSource.fetchBookmarks(user.username, bookId, callback, onFail = { /*Nothing to do*/ })
        }
    }
}
