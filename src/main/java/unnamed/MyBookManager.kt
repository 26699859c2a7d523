/*
 * Keeps the user's book list in step with the server. It holds a SQLite table `mybooks` for each
 * user name, and an in-memory map of Book2 keyed by book id that is loaded lazily. `syncMyBooks`
 * queues result callbacks and starts `requestSyncIncremental2`, which fetches and merges pages and
 * checks a verify code. `bookIdListsProcess` then picks incremental or full handling; both run
 * IncrementalSyncTask to write rows, then reload each synced row into the map with `refreshBook`
 * and reconcile reading positions with `syncBookPosition`. Reading-position setters write the
 * database row first, then the cached Book2, and then notify listeners through GlobalVariables.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.belroto.meb.dataaccess.webservice.model.mapToBook
import com.belroto.meb.dataaccess.webservice.model.updateWithBookData
import com.belroto.meb.dataaccess.webservice.mybook.model.SyncBookData
import org.json.JSONException
import java.io.File
import java.util.Calendar
import java.util.Collections
import android.database.SQLException
import android.os.Build
import androidx.databinding.ObservableBoolean
import androidx.documentfile.provider.DocumentFile
import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asFailure
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import com.belroto.meb.dataaccess.webservice.mybook.MyBookAPI
import com.belroto.meb.dataaccess.webservice.mybook.model.AudioChapterListBookDownloadStartMebResponse
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebSyncResponse
import com.belroto.meb.dataaccess.webservice.mybook.model.SyncMyBooksIncremental2
import com.belroto.meb.dataaccess.webservice.mybook.model.sumData
import com.belroto.meb.reader.model.ReadingDirection
import com.twmacinta.util.MD5
import kotlinx.coroutines.Job
import java.io.UnsupportedEncodingException
import java.text.ParseException
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

/**
 * Applies an incremental sync response of the user's books to the local database.
 */
class IncrementalSyncTask(
        private val manager: MyBookManager,
        private val syncedBooks: List<SyncBookData>,
        private val removedIds: MutableList<Number>,
        private val deletedIds: List<String>,
        private val onDone: () -> Unit,
        private val onError: () -> Unit,
        private val onProgress: (Int, Int) -> Unit,
        private val onStart: () -> Unit,
        private val onCancel: () -> Unit,
        private val onRetry: () -> Unit,
        private val onFinish: () -> Unit,
        private val mybooksVersion: String,
) {

    /**
     * Works in four phases, in order: synced books in batched transactions, inserts of books new
     * to the map, ids in `removedIds`, then ids in `deletedIds`. It then stores `mybooksVersion`
     * for the user. If the database fails to open, it returns after `onError` without calling
     * `manager.finishSync`. If `openDatabase` returns null, every phase is skipped but
     * `finishSync` still runs with an empty list. An exception other than JSONException leaves
     * through the `finally`, which closes the database, and then skips `finishSync`.
     */
    suspend fun run() {
        AppLog.info("SyncingBook", "updateMyBookWithIncrementalSyncResponse start isSyncingBook ${manager.isSyncingState()}")
        // With nothing to apply, the method ends without touching the database, so
        // `mybooks_version` is not updated in this case either.
        if (syncedBooks.isEmpty() && removedIds.isEmpty() && deletedIds.isEmpty()) {
            CoroutineLauncher.launch(AppScope) { onFinish() }
            return
        }
        // A SQLiteException is the only failure handled here; the callback goes to AppScope, so it
        // runs after this method has returned.
        val db: SQLiteDatabase? = try {
            DatabaseHelper.getInstance().openDatabase()
        } catch (e: SQLiteException) {
            e.printStackTrace()
            CoroutineLauncher.launch(AppScope) { onError() }
            return
        }

        // An empty user name is still used in every WHERE clause below, so with no current user
        // the updates and deletes match no rows.
        val userName = manager.userManager.currentUser?.username ?: ""
        // Collects books that `manager.getBook` did not find. They are inserted in the second
        // phase, passed to the Book2 helper calls, and finally handed to `finishSync`.
        val addedBooks: MutableList<Book2> = mutableListOf<Book2>()
        if (db != null) {
            try {

                if (!syncedBooks.isEmpty()) {
                    // This transaction is reopened at every batch boundary in the loop and
                    // committed for the last time after the loop.
                    db.beginTransaction()
                    // Batch size: rows are committed every 256 synced books. Example with 600
                    // books: at i=0 an empty transaction is committed, at i=256 items 0..255 are
                    // committed, at i=512 items 256..511 are committed, and the final commit after
                    // the loop covers 512..599.
                    val mod = 256
                    var i = 0
                    for (item in syncedBooks) {
                        // commit in batches
                        if (i % mod == 0) {
                            db.setTransactionSuccessful()
                            db.endTransaction()
                            // The lambda runs later on AppScope, and by then `i` would have moved
                            // on, so a copy of the current value is captured. `onProgress`
                            // receives this index and the batch size, not a total.
                            val index = i
                            CoroutineLauncher.launch(AppScope) { onProgress(index, mod) }
                            db.beginTransaction()
                        }

                        val sb = item
                        // The mapped Book2 becomes the stored book when the id is new. Otherwise
                        // it is used only for comparison, and the server fields are copied onto
                        // the existing object later by `updateWithBookData`.
                        val newBook = sb.mapToBook()
                        // A book the server still lists is taken out of the removal list, so the
                        // expiry or deletion phase below skips it. The match uses boxed equality,
                        // so only an Int entry equal to the id is dropped.
                        removedIds.remove(newBook.bookId)
                        val thumbnailPath = newBook.thumbnailPath
                        // Only a non-empty path that is not the text "null" enters the shared
                        // thumbnail cache.
                        if (thumbnailPath != null && "null" != thumbnailPath && thumbnailPath.isNotEmpty()) {
                            manager.thumbnailPaths[newBook.bookId] = thumbnailPath
                        }
                        // This key is compared with the stored `valid_through_validation` to
                        // detect a changed borrow date or sample flag. Unlike `userName`, it is
                        // built from the possibly null user name.
                        val bv = ValidationKeyGenerator.generate(manager.userManager.currentUser?.username, newBook.bookId, newBook.borrowExpiredDate, newBook.isSampleInt)
                        // New and existing books are told apart by the in-memory map, not by a
                        // database query.
                        var currentBook = manager.getBook(newBook.bookId)
                        var bookFileHasUpdate = false

                        // Defaults for a book first seen in this sync: active, new, no new
                        // edition, open and download dates "0", alternate choice -1, and the
                        // validation key just computed.
                        if (currentBook == null) {
                            currentBook = newBook.apply {
                                isActive = true
                                isNew = true
                                hasNewEdition = false
                                lastOpenDate = "0"
                                downloadDate = "0"
                                setUsingAlter(-1)
                                lastOpenDateAlter = "0"
                                validThroughValidation = bv
                            }

                            // For an audio book, this copies the listening position kept on the
                            // device into the Book2 before its row is inserted in the second
                            // phase.
                            manager.getReadingProgress(currentBook)

                            addedBooks.add(currentBook)
                        } else {
                            // The row is rewritten when the stored key or borrow date is missing,
                            // or when the key differs. This covers a changed borrow date or a
                            // change between sample and full.
                            var updateDBBook = currentBook.validThroughValidation == null || currentBook.borrowExpiredDate == null || currentBook.validThroughValidation != bv
                            var deleteAlterBookFile = false
                            var bookConfigHasUpdate = false
                            var seriesHasUpdate = false
                            var thumbnailHasUpdate = false
                            var thumbnailEditionHasUpdate = false

                            // update book
                            val newBookEdition = newBook.bookEdition
                            val oldBookEdition = currentBook.bookEdition

                            // Working copies of values that the checks below may change before
                            // they are written back in the UPDATE.
                            var bookIsActive = currentBook.isActive
                            var usingAlter = currentBook.isUsingAlter()
                            var currentPage = currentBook.currentPage
                            val lastOpenDate = DateFormatUtil.getDateFormat()
                            val curCal = Calendar.getInstance()

                            // update because has new edition
                            if (newBook.alterBookEdition > currentBook.alterBookEdition || newBookEdition > oldBookEdition) {
                                manager.deleteBookFile(currentBook.bookId)
                                bookConfigHasUpdate = true
                                updateDBBook = true
                            }

                            // unduh optimize
                            if (usingAlter > 0) {
                                // The server no longer offers the alternate file: its downloaded
                                // copy is marked for deletion and the book falls back to the main
                                // format.
                                if (!newBook.isAlterAvailable) {
                                    // alter book was deleted
                                    deleteAlterBookFile = true
                                    usingAlter = Book2.BOOK_ALTER_TYPE_MAIN
                                    updateDBBook = true
                                } else if (newBook.alterBookEdition > currentBook.alterBookEdition) {
                                    // has new alter edition
                                    bookFileHasUpdate = true
                                } else if (newBook.alterFileType != currentBook.alterFileType) {
                                    // filetype different with old using filetype
                                    bookFileHasUpdate = true
                                    updateDBBook = true
                                }
                            } else {
                                // No positive choice is stored, so the main file's edition and
                                // type decide whether the downloaded files are stale.
                                if (oldBookEdition < newBook.bookEdition) {
                                    bookFileHasUpdate = true
                                }

                                if (newBook.fileType != currentBook.fileType) {
                                    bookFileHasUpdate = true
                                    updateDBBook = true
                                }

                                // add Optimize book
                                if (newBook.isAlterAvailable && !currentBook.isAlterAvailable) {
                                    usingAlter = Book2.BOOK_ALTER_TYPE_NONE
                                    deleteAlterBookFile = false
                                    bookConfigHasUpdate = true
                                    updateDBBook = true
                                }

                            }

                            // A change between sample and full replaces the file, flags a new
                            // edition and reactivates the book.
                            if (newBook.isSample != currentBook.isSample) {
                                // convert sample -> full or full -> sample

                                // if invert set the new currentPageNo
                                if (newBook.isInvertReadDirection) {
                                    // For inverted reading, the page index is shifted by the
                                    // change in page count so that it keeps the same distance from
                                    // the end. Example: page 5 with 20 pages becomes 5 + 200 − 20
                                    // = 185 for a 200-page full book.
                                    currentPage = currentPage + newBook.pageCount - currentBook.pageCount
                                }

                                bookFileHasUpdate = true
                                updateDBBook = true
                                bookConfigHasUpdate = true
                                bookIsActive = true
                            }

                            // A series change triggers `updateThumbnail` after the row update.
                            if (newBook.seriesId != currentBook.seriesId || newBook.seriesIssueId != currentBook.seriesIssueId) {
                                seriesHasUpdate = true
                                updateDBBook = true
                            }

                            // A null path from the server never counts as a change, so an existing
                            // thumbnail path is kept.
                            if (newBook.thumbnailPath != null && newBook.thumbnailPath != currentBook.thumbnailPath) {
                                thumbnailHasUpdate = true
                                updateDBBook = true
                            }

                            // A new thumbnail edition also deletes the book file, further below.
                            if (newBook.thumbnailEdition != currentBook.thumbnailEdition) {
                                thumbnailEditionHasUpdate = true
                                updateDBBook = true
                            }

                            // When no specific change was found, `dataEqual` decides. Even equal
                            // data forces a rewrite when both stored file sizes are 0.
                            if (!updateDBBook) {
                                if (newBook.dataEqual(currentBook)) {
                                    if (currentBook.bookFileSize == 0 && currentBook.sampleFileSize == 0) {
                                        updateDBBook = true
                                    }
                                } else {
                                    updateDBBook = true
                                }
                            }

                            if (thumbnailEditionHasUpdate) {
                                manager.deleteBookFile(currentBook.bookId)
                            }

                            // Deletes the user's book folder under `manager.bookFolder` and
                            // recounts loaded files. The BookFileDeletedEvent is posted even when
                            // no folder existed.
                            if (bookFileHasUpdate || deleteAlterBookFile) {
                                AppLog.debug("Sync ${currentBook.bookName} bookFileHasUpdate $bookFileHasUpdate deleteAlterBookFile $deleteAlterBookFile")
                                val bookDir: File = manager.bookFolder(userName, newBook.bookId)
                                if (bookDir.isDirectory) {
                                    if (AppLog.getBookRootPath() != null && AppLog.getBookRootPath() != "null") {
                                        val cacheEntity = BookFileCache.get("" + newBook.bookId)
                                        if (cacheEntity != null) {
                                            cacheEntity.path
                                        }
                                    }
                                    AppLog.deleteFolder(bookDir)
                                    currentBook.updateLoadedFileCount()
                                }

                                AppEventBus.post(BookFileDeletedEvent(listOf(newBook.bookId)))
                            }

                            if (updateDBBook) {
                                // The 35 numbered placeholders match the first 35 entries of
                                // `dbParam`. Each `?` appended later must have its value pushed
                                // onto `extraParams` at the same point, so that the order stays
                                // aligned. The last two values fill the WHERE clause.
                                var updateQuery = "UPDATE mybooks SET book_edition = ?," + //1
                                        "book_name = ?," + //2
                                        "author = ?," + //3
                                        "publisher_id = ?," + //4
                                        "publisher_name = ?," + //5
                                        "category_id = ?," + //6
                                        "category_name = ?," + //7
                                        "is_sample = ?," + //8
                                        "book_filesize = ?," + //9
                                        "page_count = ?," + //10
                                        "sample_filesize = ?," + //11
                                        " buy_date = ?," + //12
                                        "pack_size = ?," + //13
                                        " has_new_edition = ?," + //14
                                        " file_type = ?," + //15
                                        " has_struct = ?," + //16
                                        " is_active = ?," + //17
                                        "related_book = ?," + //18
                                        " related_score = ?," + //19
                                        "subs_id = ?," + //20
                                        "subs_name = ?," + //21
                                        "book_id_offset = ?," + //22
                                        "invert_read_direction = ?," + //23
                                        " valid_through_date = ?," + //24
                                        " valid_through_validation = ?," + //25
                                        " toc_ver = ?," + //26
                                        " series_id = ?," + //27
                                        " series_name = ?," + //28
                                        " series_issue_id = ?," + //29
                                        " pdf_start = ?," + //30
                                        " pdf_end = ?," + //31
                                        " parent_package_book_id = ?," + //32
                                        "expire_type = ?," + //33
                                        " audio_chapter_list = ?," + //34
                                        " epub_chapter_count = ?" //35
                                val extraParams = mutableListOf<Any?>()

                                // A changed file type makes the old page, chapter and bookmark
                                // meaningless, so they are reset in the row.
                                if (newBook.fileType != currentBook.fileType) {
                                    // change fileType reset readingProgress
                                    updateQuery += ", current_page = 0, current_chapter = 0, bookmark = NULL"
                                }

                                // New files invalidate both stored encoded keys.
                                // `checkAndRestoreOptKey` later requests keys again for downloaded
                                // books whose key is empty.
                                if (bookFileHasUpdate) {
                                    updateQuery += ", enc_optkey = NULL, alter_enc_optkey = NULL"
                                    currentBook.encodedOptKey = null
                                    currentBook.encodedOptKeyAlter = null
                                }
                                // The numeric alternate fields are written into the SQL text; only
                                // `alter_file_type` is bound. `is_use_alter` takes the choice
                                // computed above.
                                if (newBook.isAlterAvailable) {
                                    updateQuery += ", alter_is_available = 1, alter_file_type = ?" + ", alter_book_file_size = ${newBook.alterBookFileSize}" + ", alter_sample_file_size = ${newBook.alterSampleFileSize}" + ", alter_book_edition = ${newBook.alterBookEdition}" + ", alter_pack_size = ${newBook.alterPackSize}" + ", alter_page_count = ${newBook.alterPageCount}" + ", is_use_alter = $usingAlter"
                                    extraParams.add("${newBook.alterFileType}")
                                } else {
                                    // Without an alternate file, every alternate column gets -1 or
                                    // NULL. These are the same sentinel values the loaders read
                                    // back.
                                    updateQuery += ", alter_is_available = 0, alter_file_type = NULL" + ", alter_book_file_size = -1, alter_sample_file_size = -1, alter_book_edition = -1, alter_pack_size = -1, alter_page_count = -1, is_use_alter = -1"
                                }

                                // Clearing `toc` makes `loadBookMap` and `refreshBook` set the
                                // table of contents to null until it is fetched again.
                                if (newBook.tocversion != currentBook.tocversion) {
                                    updateQuery += ", toc = NULL"
                                }

                                // A file update stamps today's local buy date. For inverted books
                                // it also stores the shifted page from above in both page fields
                                // of the object.
                                if (bookFileHasUpdate) {
                                    val calendar = Calendar.getInstance()
                                    val localBuyDate = AppLog.formatDate(calendar.time)
                                    currentBook.localBuyDate = localBuyDate
                                    updateQuery += ", local_buy_date = \"$localBuyDate\""
                                    // if invert set the new currentPageNo
                                    if (newBook.isInvertReadDirection) {
                                        updateQuery += ", current_page = \"$currentPage\""
                                        currentBook.currentPage = currentPage
                                        currentBook.currentPagePdf = currentBook.currentPage

                                    }
                                }

                                if (thumbnailHasUpdate) {
                                    updateQuery += ", book_thumbnail_path = ?"
                                    extraParams.add("${newBook.thumbnailPath}")
                                }

                                if (thumbnailEditionHasUpdate) {
                                    updateQuery += ", book_thumbnail_edition = ?"
                                    extraParams.add("${newBook.thumbnailEdition}")
                                }

                                if (currentPage != currentBook.currentPage) {
                                    updateQuery += ", last_open_date = \"${lastOpenDate.format(curCal.time)}\""
                                }

                                updateQuery += ", allow_capture_code = ?"
                                extraParams.add("${newBook.allowCaptureCode}")
                                updateQuery += " WHERE user_name = ? AND book_id = ?"
                                // Copies the server data onto the existing Book2 before `dbParam`
                                // is built, so the parameter array reads the new values.
                                currentBook.updateWithBookData(sb)
                                // The object's flag mirrors column 14, so the shelf and the row
                                // agree without a reload.
                                currentBook.hasNewEdition = bookConfigHasUpdate
                                currentBook.setUsingAlter(usingAlter)
                                currentBook.validThroughValidation = bv

                                // Order must match the numbered columns: edition (1) through
                                // chapter count (35), then `extraParams`, then user name and book
                                // id for the WHERE clause.
                                val dbParam = arrayOf<Any?>(currentBook.bookEdition, currentBook.bookName, currentBook.author, currentBook.publisherId, currentBook.publisherName, currentBook.categoryId, currentBook.categoryName, currentBook.isSampleInt, currentBook.bookFileSize, currentBook.pageCount, currentBook.sampleFileSize,
                                        currentBook.buyDate, currentBook.packSize, if (bookConfigHasUpdate) 1 else 0, currentBook.fileType, currentBook.isHasStruct, if (bookIsActive) 1 else 0, currentBook.relatedBook, currentBook.relatedScore, currentBook.subsId, currentBook.subsName, currentBook.bookIdOffset, currentBook.readingDirection.type, currentBook.borrowExpiredDate,
                                        currentBook.validThroughValidation, currentBook.tocversion, currentBook.seriesId,
                                        currentBook.seriesName, currentBook.seriesIssueId, currentBook.pdfPageStartOffset, currentBook.pdfPageEndOffset, currentBook.parentPackageBookId, currentBook.expireType, currentBook.audioChapterList, currentBook.chapterCountEpub).plus(elements = extraParams).plus(elements = arrayOf<Any?>(userName, currentBook.bookId))

                                db.execSQL(updateQuery, dbParam)
                                // The book's state on this device is written in this batch's
                                // transaction, after its row.
                                currentBook.updateBookDetails(db, userName, addedBooks)
                            }

                            if (seriesHasUpdate) {
                                // Runs only when the series id or the issue id changed; it goes
                                // through the same open transaction.
                                currentBook.updateThumbnail(db, userName, addedBooks)
                            }
                        }

                        // Runs for new and existing books alike. For a book not yet in the map,
                        // the position setters find no cached Book2. `fetchBooksFromServer` and
                        // `updateMyBookWithFullSyncResponse` call this again after `refreshBook`
                        // has loaded the row.
                        manager.syncBookPosition(currentBook, item)
                        val query = "SELECT * FROM wishlist WHERE user_name = " + "? AND book_id = ?"
                        // Under this publisher configuration, owning the full book removes it from
                        // the user's wishlist. The cursor is closed on both branches, before the
                        // delete runs.
                        if ("NIP" == AppConfig.PUBLISHER_CODE && !currentBook.isSample) {
                            val dbParam = arrayOf(userName, "" + currentBook.bookId)
                            val c: Cursor
                            c = db.rawQuery(query, dbParam)
                            if (c.moveToFirst()) {
                                c.close()
                                val deleteQuery = "DELETE FROM wishlist WHERE user_name" + " = ? AND book_id = ?"
                                val deleteParam = arrayOf<Any>(userName, currentBook.bookId)
                                db.execSQL(deleteQuery, deleteParam)
                            } else {
                                c.close()
                            }
                        }

                        // The counter advances once per synced item, so batch boundaries count
                        // every item and not only rewritten rows.
                        i++
                    }
                    // Commits the last, possibly partial, batch.
                    db.setTransactionSuccessful()
                    db.endTransaction()
                }
                if (!addedBooks.isEmpty()) {
                    // Books are sorted with BookComparator and then inserted from the last element
                    // to the first, each followed by its state on this device.
                    Collections.sort(addedBooks, BookComparator())
                    db.beginTransaction()
                    // Iterates from the highest index down to 0, inserting each book after the
                    // sort.
                    var i: Int = addedBooks.size - 1
                    while (i >= 0) {
                        val book = addedBooks[i]
                        // Unless the configuration keeps the server value, the local buy date of
                        // each new book is the moment of insertion.
                        if (!AppConfig.KEEP_LOCAL_BUY_DATE) {
                            val calendar = Calendar.getInstance()
                            book.localBuyDate = DateUtil.format(calendar.time)
                        }
                        // The column list and `dbParam` must stay in the same order. A null
                        // thumbnail path is stored as an empty string.
                        val query = "INSERT INTO mybooks (user_name,book_id,book_edition,book_name,author,publisher_id,publisher_name,category_id,category_name,is_sample,book_filesize,page_count,sample_filesize,buy_date,local_buy_date,pack_size,file_type,has_struct,related_book,related_score,subs_id,subs_name,book_id_offset,invert_read_direction,current_page,valid_through_date,valid_through_validation,book_thumbnail_path,book_thumbnail_edition,alter_is_available,is_use_alter,alter_file_type,alter_book_file_size,alter_sample_file_size,alter_book_edition,alter_pack_size,alter_page_count,toc_ver,series_id,series_name,series_issue_id,allow_capture_code,pdf_start,pdf_end,parent_package_book_id,expire_type,audio_chapter_list, epub_chapter_count,current_chapter,last_open_date,last_open_date_alter) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                        val dbParam = arrayOf<Any?>(userName, book.bookId, book.bookEdition, book.bookName, book.author, book.publisherId, book.publisherName, book.categoryId, book.categoryName, book.isSample, book.bookFileSize, book.pageCount, book.sampleFileSize,
                                book.buyDate, book.localBuyDate,
                                book.packSize, book.fileType, book.isHasStruct, book.relatedBook, book.relatedScore, book.subsId, book.subsName, book.bookIdOffset, book.readingDirection.type, book.currentPage, book.borrowExpiredDate, book.validThroughValidation, if (book.thumbnailPath != null) book.thumbnailPath else "", book.thumbnailEdition, if (book.isAlterAvailable) 1 else 0, book.isUsingAlter(), book.alterFileType, book.alterBookFileSize, book.alterSampleFileSize, book.alterBookEdition, book.alterPackSize, book.alterPageCount, book.tocversion, book.seriesId, book.seriesName, book.seriesIssueId, book.allowCaptureCode, book.pdfPageStartOffset, book.pdfPageEndOffset, book.parentPackageBookId, book.expireType, book.audioChapterList, book.chapterCountEpub, book.currentChapterEpub, book.lastOpenDate, book.lastOpenDateAlter)
                        db.execSQL(query, dbParam)
                        book.insertBookDetails(db, userName, addedBooks)
                        i--
                    }
                    db.setTransactionSuccessful()
                    db.endTransaction()
                }

                // Ids still left after the loop. In library builds the row is kept but expired:
                // the borrow date is set far in the past and a matching key is stored, so
                // `isBorrowExpired` returns true. In other builds the rows are deleted.
                if (!removedIds.isEmpty()) {
                    db.beginTransaction()
                    if (Constants.APP_TYPE.contains("library")) {
                        for (i in removedIds) {
                            val bookId = i.toInt()
                            val book = manager.getBook(bookId)
                            if (book != null) {
                                val isSample = if (book.isSample) 1 else 0
                                val bv = ValidationKeyGenerator.generate(userName, bookId, "1970-01-01 00:00:00", isSample)
                                book.borrowExpiredDate = "1970-01-01 00:00:00"
                                book.validThroughValidation = bv
                                // The key is regenerated for the past date so the loaders' hash
                                // check passes and keeps the expired date rather than discarding
                                // it.
                                db.execSQL("UPDATE mybooks SET valid_through_date = ?, valid_through_validation = ?" + " WHERE user_name = ? AND book_id = ?", arrayOf<Any?>("1970-01-01 00:00:00", bv, userName, bookId))
                            }
                        }
                    } else {
                        var more = false
                        // Builds a comma-separated id list for the IN clause. Example: ids 4, 7
                        // and 9 give "4,7,9". Ids missing from the map are still included.
                        val ids = StringBuilder()
                        for (id in removedIds) {
                            val bookId = id.toInt()
                            if (more) {
                                ids.append(",")
                            } else {
                                more = true
                            }
                            ids.append(bookId)
                            val book = manager.getBook(bookId)
                            if (book != null) {
                                // Per-book cleanup runs before the bulk delete, inside the same
                                // transaction.
                                book.deleteLibraryBook(bookId, db, userName, addedBooks)
                                manager.downloadBookSync(bookId)
                            }
                        }
                        db.execSQL("DELETE FROM mybooks WHERE user_name = ? and book_id IN (" + ids + ")", arrayOf<Any>(userName))
                    }

                    db.setTransactionSuccessful()
                    db.endTransaction()
                }

                // Callers pass the ids moved to the cloud as `deletedIds`. Each string goes
                // through `toInt`, and a non-numeric id throws NumberFormatException, which is not
                // caught in this method.
                if (!deletedIds.isEmpty()) {
                    db.beginTransaction()
                    var more = false
                    val ids = StringBuilder()
                    for (id in deletedIds) {
                        val bookId = id.toInt()
                        if (more) {
                            ids.append(",")
                        } else {
                            more = true
                        }
                        ids.append(bookId)
                        val book = manager.getBook(bookId)
                        if (book != null) {
                            book.deleteBook(bookId, db, userName, addedBooks)
                            manager.downloadBookSync(bookId)
                        }
                    }
                    val sql = "DELETE FROM mybooks WHERE user_name = ? and book_id IN ($ids)"
                    db.execSQL(sql, arrayOf<Any>(userName))
                    db.setTransactionSuccessful()
                    db.endTransaction()
                }

                // Stored last, so a run that throws earlier keeps the old version. `toInt` expects
                // a numeric string; callers pass an Int's `toString`.
                db.execSQL("UPDATE users SET mybooks_version = ? WHERE user_name = ?;", arrayOf<Any>(mybooksVersion.toInt(), userName))

                // Updates the cached user as well, so `currentMybooksVersion` sends the new
                // version on the next request.
                val currentUser = manager.userManager.currentUser
                currentUser?.let {
                    it.mybooksVersion = mybooksVersion.toInt()
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                DatabaseHelper.getInstance().close()
            }
        }

        // Launched on AppScope, so `finishSync` may run after `run` has returned.
        CoroutineLauncher.launch(AppScope) { manager.finishSync(addedBooks) }
        AppLog.info("SyncingBook", "updateMyBookWithIncrementalSyncResponse finish isSyncingBook ${manager.isSyncingState()}")
    }
}


/**
 * Owns the user's book map and the `mybooks` rows. It drives the paged sync, reconciles reading
 * positions between device and server, and answers shelf queries such as expiry, download state
 * and reading percent.
 */
class MyBookManager(
    val userManager: IUserManager,
    val myCloudManager: MyCloudManager,
    val settingManager: SettingManager,
    val themeManager: IThemeManager,
    val collectionManager: CollectionManager
) : BookManager {

    /**
     * Set while an IncrementalSyncTask runs and cleared by `finishSync`.
     */
    private var syncTask: IncrementalSyncTask? = null
    private var isPreparing = false
    /**
     * Null means not loaded. `getBookMap` loads it on demand, and `resetBookMap` sets it back to
     * null so the next access reloads it from the database.
     */
    private var bookMap: ConcurrentHashMap<Int, Book2>? = null
    /**
     * Book id to thumbnail path, filled by `loadBookMap`, `refreshBook` and the sync task with
     * non-empty paths only.
     */
    var thumbnailPaths = TreeMap<Int, String>()
    /**
     * Filled by `loadBookMap` with rows where `is_active` is 0. Reloading appends again, so it is
     * cleared by `clearBookState`, `clearInactiveBooks` and `deleteInactiveBooks`.
     */
    private val inactiveBooks = mutableListOf<Book2>()
    /**
     * True only while `syncState` is Updating; `setSyncState` keeps the two in step.
     */
    private val isSyncing = ObservableBoolean(false)

    /**
     * Only Idle lets `syncMyBooks` start a request; any other state only queues the callback.
     */
    private var syncState: SyncState = SyncState.Idle
    /**
     * LinkedHashSet keeps callbacks in registration order and ignores the same lambda instance
     * added twice.
     */
    private var pendingSyncCallbacks: MutableSet<(Result<SyncFailure, SyncSuccess>) -> Unit> = LinkedHashSet()

    /**
     * Version 0 is sent when there is no user, and also after `clearNewCountForUser`.
     */
    private fun currentMybooksVersion(): Int = userManager.currentUser?.mybooksVersion ?: 0

    /**
     * Returns an empty list with no current user. Otherwise it reads every `reading_history` row
     * of the user in cursor order. A null database from `openDatabase` throws on the `!!`.
     */
    private fun getReadingHistory(): List<ReadingHistory> {
        val user = userManager.currentUser ?: return emptyList()
        val history = mutableListOf<ReadingHistory>()

        val db = DatabaseHelper.getInstance().openDatabase()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("SELECT * FROM reading_history WHERE user_name = ?;", arrayOf(user.username))!!
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val bookId = cursor.getString(cursor.getColumnIndex("book_id"))
                val date = cursor.getString(cursor.getColumnIndex("reading_date"))
                history.add(ReadingHistory(bookId, date))
                cursor.moveToNext()
            }
            cursor.close()
        } finally {
            cursor?.close()
        }
        DatabaseHelper.getInstance().close()

        return history
    }

    /**
     * The log call reads `getBookMap`, which loads the map from the database if needed. That
     * loading is this method's only effect.
     */
    fun prepareBookMap() {
        GlobalVariables.printLog("prepareBookMap ${getBookMap()?.size}")
    }

    private fun flushBookState() {
        GlobalVariables.notifyBookChanged()
        GlobalVariables.notifyBookshelfChanged()
    }

    /**
     * May trigger the first load of the map. It returns null for a guest or for no user, because
     * the map then stays null.
     */
    override fun getBook(bookId: Int): Book2? = getBookMap()?.get(bookId)

    override fun isBookListEmpty(): Boolean = getBookList().isEmpty()

    /**
     * Deletes only the single file at the BookFilePaths path for the id, not the user's book
     * folder.
     */
    override fun deleteBookFile(bookId: Int) {
        val file = File(BookFilePaths.getPath(bookId))
        if (file.exists()) {
            GlobalVariables.deleteFile(file)
        }
    }

    /**
     * The next `getBookMap` call rereads all rows. `inactiveBooks` is not cleared here.
     */
    override fun resetBookMap() {
        bookMap = null
    }

    private fun putBook(book: Book2): Book2? = getBookMap()?.put(book.bookId, book)

    /**
     * True only for a full book in the map whose borrow period has not ended.
     */
    override fun isDownloadable(bookId: Int): Boolean {
        val book = getBook(bookId)
        return book != null && !book.isSample && !isBorrowExpired(book)
    }

    /**
     * The lock covers only the check and the load, so two first callers cannot both load. When
     * `loadBookMap` returns null, each later call tries again.
     */
    fun getBookMap(): ConcurrentHashMap<Int, Book2>? {
        synchronized(this) {
            if (bookMap == null) {
                bookMap = loadBookMap()
            }
        }
        return bookMap
    }

    /**
     * `toMap` takes a snapshot first, so callers can iterate while the concurrent map changes.
     */
    private fun getBookIds(): List<Int>? = getBookMap()?.toMap()?.keys?.toList()

    fun getBooks(): List<Book2>? = getBookMap()?.toMap()?.values?.toList()

    fun removeBook(bookId: Int): Book2? = getBookMap()?.remove(bookId)

    /**
     * Gives an empty list while the map is null.
     */
    override fun getBookList(): List<Book2> = getBooks().orEmpty()

    override fun resetPreparing() {
        isPreparing = false
    }

    /**
     * Surrounding whitespace is trimmed before parsing; a null date is not expired.
     */
    override fun isBorrowExpired(book: Book2): Boolean {
        return isExpiredDate(book.borrowExpiredDate?.trim())
    }

    override fun isSampleBook(bookId: Int): Boolean = getBook(bookId)?.isSample ?: false

    override fun hasBook(bookId: Int): Boolean = getBook(bookId) != null

    /**
     * Returns false with no user. A missing folder counts as success. An existing folder fails
     * only if both the local delete and the delete in the picked storage tree report false.
     */
    fun removeBookFolder(bookId: Int): Boolean {
        val userName = userManager.currentUser?.username ?: return false
        val folder = bookFolder(userName, bookId)
        GlobalVariables.log("MyBookManager", "removeBookFolder $folder")

        if (folder.isDirectory) {
            val deleted = GlobalVariables.deleteDirectory(folder)
            // Books kept in a storage tree picked by the user are deleted there as well
            val fileDeleted = if (GlobalVariables.getStorageTreeUri() != null && GlobalVariables.getStorageTreeUri() != "null") {
                StorageDocuments.findBookFolder("" + bookId)?.delete() ?: false
            } else false

            if (!deleted && !fileDeleted) {
                return false
            }
        }
        return true
    }

    /**
     * Removes the book from the map only; files and rows are left as they are.
     */
    private fun markBookAsRemoved(bookId: Int): Book2? {
        val book = removeBook(bookId)
        flushBookState()
        return book
    }

    /**
     * Treats the text as a day and expires it at 23:59:59 on that day, by server time. Unparseable
     * text counts as expired.
     */
    fun isPastEndOfDay(date: String): Boolean {
        val dateTime = "$date 23:59:59"
        val expiredDate = try {
            DateFormats.expiredDateFormat().parse(dateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
        if (expiredDate != null) {
            val expired = Calendar.getInstance()
            expired.time = expiredDate
            val now = Calendar.getInstance()
            now.time = DateTimeUtils.serverNow()
            return now.after(expired)
        }
        return true
    }

    /**
     * Runs the block at once if the cloud list is loaded, otherwise after `myCloudManager.load`
     * calls back.
     */
    fun runWhenCloudReady(block: () -> Unit) {
        if (myCloudManager.isLoaded()) {
            block()
        } else {
            myCloudManager.load { block() }
        }
    }

    /**
     * Loads the row into the map first if needed. It then clears the new and new-edition flags and
     * stamps the open date in the column of the format in use, in the row and in the cached Book2,
     * and notifies listeners. The object is updated even with no user.
     */
    override fun markBookOpened(bookId: Int) {
        if (!hasBook(bookId)) refreshBook(bookId)

        val book = getBook(bookId)
        val now = DateFormats.lastOpenDateFormat().format(Calendar.getInstance().time)
        val user = userManager.currentUser

        user?.username?.let { username ->
            val isAlter = book?.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER
            val column = if (isAlter) "last_open_date_alter" else "last_open_date"

            DatabaseHelper.getInstance().openDatabase()?.let { db ->
                val sql = "UPDATE mybooks SET has_new_edition = 0, is_new = 0, $column = ? WHERE user_name = ? AND book_id = $bookId;"
                try {
                    db.execSQL(sql, arrayOf(now, username))
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
            DatabaseHelper.getInstance().close()
        }

        book?.apply {
            setHasNewEdition(false)
            setIsNew(false)
            setUsingLastOpenDate(now)
        }
        flushBookState()
    }

    /**
     * Changes only the cached user, so the next request asks from version 0; the stored `users`
     * row is untouched.
     */
    override fun clearNewCountForUser() {
        userManager.currentUser?.mybooksVersion = 0
    }

    /**
     * Deletes every `reading_history` row of the current user; with no user nothing happens.
     */
    private fun deleteReadingHistory() {
        userManager.currentUser?.let { user ->
            DatabaseHelper.getInstance().openDatabase()?.let { db ->
                try {
                    db.execSQL("DELETE FROM reading_history WHERE user_name=?;", arrayOf(user.username))
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
            DatabaseHelper.getInstance().close()
        }
    }

    override fun isSyncingState(): Boolean = isSyncing.get()

    /**
     * The downloaded-media flag and the file count are reset only when folder removal reports
     * success; the byte counter is cleared in every case.
     */
    override fun deleteBook(book: Book2): Boolean {
        val removed = removeBookFolder(book.bookId)
        if (removed) {
            book.setAllMediaFileDownloaded(false)
            book.updateLoadedFileCount()
        }
        book.clearBytesDownloaded()
        return removed
    }

    /**
     * Measures the folder under `getSdcardPath`, not under the BOOK_ROOT_PATH that `bookFolder`
     * uses. Example: 3,145,728 bytes give 3.0 MB. With no user the result is 0.0.
     */
    override fun getBookFolderSizeMb(book: Book2): Double {
        val userName = userManager.currentUser?.username ?: return 0.0

        val bytes = book.getBookFolderSize(
            File(GlobalVariables.getSdcardPath() + userName + File.separator + book.bookId)
        ).toDouble()

        return bytes / (1024 * 1024)
    }

    /**
     * Above 99 percent counts as finished; an unknown format gives -1, so it never counts.
     */
    override fun isFinished(book: Book2): Boolean = calcReadPercent(book) > 99

    /**
     * sampleからbookへアップグレードが必要か判定
     */
    override fun needsBookUpgrade(bookId: Int): Boolean {
        // With no book in the map the method returns true. For a sample EPUB, it checks whether
        // the local file's length is nearer the full size than the sample size.
        val book = getBook(bookId) ?: return true
        val fileType = FileType.fromValue(book.usingFileType)

        if (book.isSample && fileType == FileType.EPUB) {
            val bookSize = book.usingBookFileSize
            val sampleSize = book.usingSampleFileSize

            val file = File(MpubDownloader.instance.getFilePath(book))
            val localSize = if (file.exists()) file.length() else 0L

            val diffBook = abs(localSize - bookSize)
            val diffSample = abs(localSize - sampleSize)

            // Example: full size 10,000,000 bytes, sample size 500,000 and local length 9,800,000
            // give differences of 200,000 and 9,300,000, so the upgrade is needed. A missing file
            // has length 0 and so is nearer the sample size.
            if (diffBook < diffSample) return true
        }

        return false
    }

    /**
     * Audio is checked before EPUB; any other format opens in the PDF reader.
     */
    private fun getBookReaderType(book: Book2): ReaderType =
        if (book.isAudio()) ReaderType.Audio
        else if (book.isEPUB()) ReaderType.Epub
        else ReaderType.Pdf

    /**
     * 大容量書籍か
     */
    override fun isBigBook(bookId: Int): Boolean {
        // Guests never get the large-download prompt. The size is that of the sample or of the
        // full file, in the format in use. The megabytes are truncated before comparing with 30:
        // 31,457,280 bytes give 30 and count as big, while 31,000,000 give 29.56, truncated to 29,
        // and do not.
        if (userManager.isGuestUser()) return false
        val book = getBook(bookId) ?: return false
        val sizeBytes = (if (book.isSample) book.usingSampleFileSize else book.usingBookFileSize).toDouble()
        val sizeMb = sizeBytes / (1024.0 * 1024.0)
        return sizeMb.toInt() >= 30
    }

    override fun syncMyCloud(onFail: (String) -> Unit, onSuccess: () -> Unit) {
        // A failure reaches `onFail` as its `toString` text.
        myCloudManager.loadMyCloud { result ->
            result.fold({ failure -> onFail(failure.toString()) }, { onSuccess() })
        }
    }

    /**
     * Writes the row first and then the cached Book2, then notifies. The stored EPUB position text
     * is cleared. The open-date column follows the format in use and is written only when the
     * reader passed a date. With no user, only the object changes.
     */
    override fun updateCurrentPosition(
        bookId: Int,
        page: Int,
        chapter: Int,
        lastOpenDateFromReader: Date?
    ) {
        val book = getBook(bookId)
        val user = userManager.currentUser
        val openDate = lastOpenDateFromReader?.let { DateFormats.lastOpenDateFormat().format(it) }

        user?.let { currentUser ->
            DatabaseTask.openDatabase()?.let { db ->
                if (lastOpenDateFromReader != null) {
                    val columnName = if (book?.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) "last_open_date_alter" else "last_open_date"
                    val sql = "UPDATE mybooks SET current_page = $page, current_chapter = $chapter, current_page_position = \"\", $columnName = ? WHERE user_name = ? AND book_id = $bookId;"

                    try {
                        db.execSQL(sql, arrayOf(openDate, currentUser.username))
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                } else {
                    val sql = "UPDATE mybooks SET current_page = $page, current_chapter = $chapter, current_page_position = \"\" WHERE user_name = ? AND book_id = $bookId;"

                    try {
                        db.execSQL(sql, arrayOf(currentUser.username))
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                }
            }
            DatabaseTask.closeDatabase()
        }

        book?.apply {
            currentPage = page
            currentPositionEpub = page
            currentChapterEpub = chapter
            openDate?.let { usingLastOpenDate = it }
        }
        GlobalVariables.notifyBookChanged()
    }

    private fun executeAllPendingSyncResult(result: Result<SyncFailure, SyncSuccess>) {
        // Callbacks run on the UI scope from a copy of the set, so a callback may register another
        // one during iteration.
        UiScope.launchSafely {
            pendingSyncCallbacks.toList().forEach { it(result) }
            // A partial success keeps every callback, so each is called again with later results.
            val success = result.success
            // Callbacks stay registered while the sync still reports partial results
            if (success == null || !success.isPartial) {
                pendingSyncCallbacks.clear()
            }
        }
    }

    override fun syncMyBooks(force: Boolean, onResult: (Result<SyncFailure, SyncSuccess>) -> Unit) {
        // The callback is queued before the state check, so a caller arriving during a sync gets
        // that sync's result.
        pendingSyncCallbacks.add(onResult)
        if (syncState != SyncState.Idle) {
            return
        }
        runWhenCloudReady {
            if (force) {
                clearNewCountForUser()
            }
            // The `onResult` of the current caller is not used directly; the result goes to every
            // queued callback.
            requestSyncIncremental2(1, onResult = { processResult ->
                executeAllPendingSyncResult(processResult)
            })
        }
    }

    /**
     * Resumes with the first result delivered to the queued callback.
     */
    override suspend fun syncMyBooks(force: Boolean): Result<SyncFailure, SyncSuccess> =
        suspendCoroutine { continuation ->
            syncMyBooks(force) { continuation.resume(it) }
        }

    fun requestSyncIncremental2(
        page: Int,
        previousData: SyncMyBooksIncremental2.Data? = null,
        onResult: (Result<SyncFailure, SyncSuccess>) -> Unit
    ) {
        // Runs on the IO scope. A missing token, a failed request or a response without data ends
        // the sync as Idle with a "sync failed" failure on the UI scope.
        IoScope.launchSafely {
            val token = userManager.token()
            val response = if (token != null) MyBookAPI.syncMyBooksIncremental2(token, currentMybooksVersion(), page) else null
            val data = response?.data
            if (data != null) {
                processSyncIncremental2Response(page, previousData, data, onResult)
            } else {
                UiScope.launchSafely {
                    setSyncState(SyncState.Idle, hasInactiveBooks = inactiveBooks.isNotEmpty())
                    onResult(SyncFailure.Error("sync failed").asFailure())
                }
            }
        }
    }

    /**
     * A bad verify code ends the sync as a failure. Otherwise, while more pages follow, the data
     * is merged with `sumData` and the next page is requested. The last page settles cloud moves
     * and hands the merged data to `bookIdListsProcess`.
     */
    private fun processSyncIncremental2Response(
        page: Int,
        previousData: SyncMyBooksIncremental2.Data?,
        data: SyncMyBooksIncremental2.Data,
        onResult: (Result<SyncFailure, SyncSuccess>) -> Unit
    ) {
        GlobalVariables.printLog("MyBookManager processSyncIncremental2Response page $page")
        if (!checkVerifyCode(data)) {
            UiScope.launchSafely {
                setSyncState(SyncState.Idle, false, hasInactiveBooks = inactiveBooks.isNotEmpty())
                GlobalVariables.logDebug("MyBookManager processSyncIncremental2Response sync finish with failure invalid verify code")
                onResult(SyncFailure.Error("invalid verify code").asFailure())
            }
            return
        }
        // A missing flag means this is the last page.
        val hasNextPage = data.has_next_page ?: false
        val summaryData = sumData(previousData, data)
        if (hasNextPage) {
            val state = syncState
            // An Updating state that already shows progress is kept instead of falling back to
            // Fetching.
            if (state !is SyncState.Updating || state.progress < 0) {
                setSyncState(
                    SyncState.Fetching(summaryData.books_in_shelf?.size ?: 0),
                    hasInactiveBooks = inactiveBooks.isNotEmpty()
                )
            }
            // Each page carries the merged data forward, so the last page holds all of it.
            requestSyncIncremental2(page + 1, summaryData, onResult)
        } else {
            val cloudBooks = summaryData.books_in_cloud ?: emptyList()
            // Ids that the cloud list update reports, plus each id the server says moved to the
            // cloud, without duplicates.
            val movedBookIds = myCloudManager.updateMyCloudWithData(cloudBooks).toMutableList()
            summaryData.books_moved_to_cloud?.forEach { number ->
                val bookId = number.toInt()
                if (!movedBookIds.contains(bookId)) {
                    movedBookIds.add(bookId)
                }
            }
            bookIdListsProcess(summaryData, movedBookIds) { result ->
                result.fold({ message ->
                    setSyncState(SyncState.Idle, hasInactiveBooks = inactiveBooks.isNotEmpty())
                    onResult(SyncFailure.Error(message).asFailure())
                }, { newBooks ->
                    setSyncState(SyncState.Idle, hasInactiveBooks = inactiveBooks.isNotEmpty())
                    onResult(SyncSuccess(newBooks).asSuccess())
                })
            }
        }
    }

    /**
     * Below 1 percent counts as unstarted, and so does an unknown format, which gives -1.
     */
    override fun isUnstarted(book: Book2): Boolean = calcReadPercent(book) < 1

    override fun clearInactiveBooks(onSuccess: () -> Unit) {
        // On failure the list is kept; on success it is cleared before `onSuccess`.
        moveBooks(inactiveBooks, BookLocation.Default, BookLocation.Cloud, {}, {
            inactiveBooks.clear()
            onSuccess()
        })
    }

    private fun setSyncState(
        state: SyncState,
        hasNewBooks: Boolean = false,
        hasRemovedBooks: Boolean = false,
        hasInactiveBooks: Boolean = false
    ) {
        // An equal state posts nothing, and the flags passed with it are dropped.
        if (syncState == state) {
            return
        }
        syncState = state
        // Only Updating counts as syncing for the observable flag.
        isSyncing.set(state is SyncState.Updating)
        AppEventBus.post(SyncStateChangedEvent(state, hasNewBooks, hasRemovedBooks, hasInactiveBooks))
        GlobalVariables.logDebug("MyBookManager setSyncState $state")
    }

    /**
     * Saves the server time and bundle type first. A missing `update` flag counts as updated.
     * `version_type` "incremental" takes the incremental path; any other value, or none, takes the
     * full path. Without an update, it reports an empty success at once.
     */
    fun bookIdListsProcess(
        response: SyncMyBooksIncremental2.Data,
        cloudBooks: List<Int>,
        onFinish: (Result<String, List<Book2>>) -> Unit
    ) {
        val bundleType = response.bundle_type ?: -1
        val bundleUpdated = response.update ?: true
        val lastServerDate = response.server_datetime
        val initialLastSyncBooks = response.books_in_shelf ?: emptyList()

        // The server time is stored as UTF-8 bytes; a missing time stores null.
        userManager.setLastSyncDatetime(lastServerDate?.toByteArray(Charsets.UTF_8))
        userManager.setBundleType(bundleType)

        prepareBookMap()

        if (bundleUpdated) {
            val syncCount = initialLastSyncBooks.size
            // Progress is shown only for more than 5 books. Example: 6 books switch to Updating, 5
            // books stay in the current state.
            if (syncCount > 5) {
                setSyncState(SyncState.Updating(total = syncCount), hasInactiveBooks = inactiveBooks.isNotEmpty())
            }

            val version = response.version ?: 0
            val versionType = response.version_type ?: "full"
            val deletedBookIds = response.books_deleted

            if ("incremental" == versionType) {
                // Runs asynchronously on the IO scope. `onFinish` is called later from there,
                // either with the updated books or with the failure text.
                fetchBooksFromServer(
                    version.toString(),
                    initialLastSyncBooks,
                    deletedBookIds?.toMutableList() ?: ArrayList(),
                    cloudBooks.map { it.toString() }.toMutableList(),
                    onProgressUpdate = { updated, total ->
                        GlobalVariables.logDebug("updateMyBookWithData updateMyBookWithIncrementalSyncResponse onProgressUpdate $updated/$total")
                        setSyncState(SyncState.Updating(updated, total))
                    },
                    onUpdateFinished = { newBooks ->
                        GlobalVariables.logDebug("updateMyBookWithData updateMyBookWithIncrementalSyncResponse onUpdateFinished total ${newBooks.size}")
                        checkAndRestoreOptKey(newBooks)
                        onFinish(newBooks.asSuccess())
                    },
                    onFail = { message -> onFinish(message.asFailure()) }
                )
            } else {
                updateMyBookWithFullSyncResponse(
                    version.toString(),
                    initialLastSyncBooks,
                    onProgressUpdate = { updated, total ->
                        GlobalVariables.logDebug("updateMyBookWithData updateMyBookWithFullSyncResponse onProgressUpdate $updated/$total")
                        setSyncState(SyncState.Updating(updated, total))
                    },
                    onUpdateFinished = { newBooks ->
                        GlobalVariables.logDebug("updateMyBookWithData updateMyBookWithFullSyncResponse onUpdateFinished total ${newBooks.size}")
                        checkAndRestoreOptKey(newBooks)
                        onFinish(newBooks.asSuccess())
                    },
                    onFail = { message -> onFinish(message.asFailure()) }
                )
            }

            // These run as soon as the processing has been started, not after it finishes.
            if (cloudBooks.isNotEmpty()) {
                myCloudManager.moveBooks(cloudBooks)
            }
            myCloudManager.removeDeletedBooks(deletedBookIds ?: emptyList())
        } else {
            onFinish(emptyList<Book2>().asSuccess())
        }
    }

    /**
     * Runs on the IO scope and returns at once for an empty list. It collects downloaded books
     * whose encoded key is empty or the text "null", and requests all their keys in one call. On
     * success it backs up the key store when a backup is pending for the user.
     */
    private fun checkAndRestoreOptKey(books: List<Book2>): Job {
        return IoScope.launchSafely {
            if (books.isEmpty()) {
                return@launchSafely
            }
            val requestIdList = ArrayList<Int>()
            // API level 20 or higher; on older versions no keys are requested.
            if (Build.VERSION.SDK_INT >= 20) {
                for (book in books) {
                    // A negative count means not yet counted, so it is computed before the check.
                    if (book.loadedFileCount < 0) {
                        book.updateLoadedFileCount()
                    }
                    if (book.loadedFileCount > 0) {
                        // Downloaded books without a stored key need it fetched again
                        val optKey = book.usingEncodedOptKey
                        if (!optKey.isNullOrEmpty() && "null" != book.usingEncodedOptKey) {
                            continue
                        }
                        requestIdList.add(book.bookId)
                    }
                }
            }
            if (requestIdList.isNotEmpty()) {
                fetchMultipleOptKey(requestIdList, {}, {
                    IoScope.launchSafely {
                        val userName = userManager.currentUser?.username
                        try {
                            if (userName != null && Build.VERSION.SDK_INT >= 20 && OptKeyStore.hasPendingBackup(userName)) {
                                OptKeyStore.backup(userName)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }

    /**
     * Runs IncrementalSyncTask and waits for it. It then reloads each synced row into the map,
     * reconciles its position and reports progress as (index + 1, total); 3 books give (1,3),
     * (2,3), (3,3). Afterwards it removes deleted ids and drops moved ids from the map. Any
     * exception reaches `onFail` with its message, or an empty string if there is none.
     */
    fun fetchBooksFromServer(
        version: String,
        lastSyncBooks: List<SyncBookData>,
        deletedBookIds: List<Int>,
        movedBookIds: List<String> = ArrayList(),
        onProgressUpdate: (Int, Int) -> Unit = { _, _ -> },
        onBookAdded: (Book2) -> Unit = {},
        onBookUpdated: (Book2) -> Unit = {},
        onBookDeleted: (Book2?) -> Unit = {},
        onBookMoved: (Book2) -> Unit = {},
        onUpdateFinished: (List<Book2>) -> Unit = {},
        onFail: (String) -> Unit = {}
    ) {
        IoScope.launchSafely {
            try {
                // As in the full sync below: the task's own progress could come after the sync ended.
                syncTask = IncrementalSyncTask(this@MyBookManager, lastSyncBooks, deletedBookIds.toMutableList<Number>(), movedBookIds, {}, { onFail("database unavailable") }, { _, _ -> }, {}, {}, {}, {}, version).also { it.run() }
                val updatedBooks = ArrayList<Book2>()
                lastSyncBooks.forEachIndexed { index, syncBookData ->
                    refreshBook(syncBookData.book_id, onBookAdded, onBookUpdated)
                    getBook(syncBookData.book_id)?.let { book ->
                        syncBookPosition(book, syncBookData)
                        updatedBooks.add(book)
                    }
                    onProgressUpdate(index + 1, lastSyncBooks.size)
                }
                // Deletes folders, files, map entries and rows. The task may already have deleted
                // the rows, in which case the second delete matches nothing.
                removeBooks(deletedBookIds, onBookDeleted)
                for (bookId in movedBookIds) {
                    // Moved books leave the map only; their rows were handled by the task.
                    removeBook(bookId.toInt())?.let(onBookMoved)
                }
                onUpdateFinished(updatedBooks)
            } catch (e: Exception) {
                onFail(e.message ?: "")
            }
        }
    }

    /**
     * Same as `fetchBooksFromServer` but without deletion lists. After the loop, any book in the
     * map that is missing from the shelf list is removed. Example: map ids 1, 2 and 3 with shelf
     * ids 1 and 3 remove book 2 with its files and row.
     */
    fun updateMyBookWithFullSyncResponse(
        version: String,
        lastSyncBooks: List<SyncBookData>,
        onProgressUpdate: (Int, Int) -> Unit = { _, _ -> },
        onBookAdded: (Book2) -> Unit = {},
        onBookUpdated: (Book2) -> Unit = {},
        onBookDeleted: (Book2?) -> Unit = {},
        onBookMoved: (Book2) -> Unit = {},
        onUpdateFinished: (List<Book2>) -> Unit = {},
        onFail: (String) -> Unit = {}
    ) {
        IoScope.launchSafely {
            try {
                // The task reports its progress later on another scope, which could mark the sync as updating
                // after it ended: progress is reported by the loop below.
                syncTask = IncrementalSyncTask(this@MyBookManager, lastSyncBooks, mutableListOf(), emptyList(), {}, { onFail("database unavailable") }, { _, _ -> }, {}, {}, {}, {}, version).also { it.run() }
                val updatedBooks = ArrayList<Book2>()
                lastSyncBooks.forEachIndexed { index, syncBookData ->
                    refreshBook(syncBookData.book_id, onBookAdded, onBookUpdated)
                    getBook(syncBookData.book_id)?.let { book ->
                        syncBookPosition(book, syncBookData)
                        updatedBooks.add(book)
                    }
                    onProgressUpdate(index + 1, lastSyncBooks.size)
                }
                val shelfBookIds = lastSyncBooks.map { it.book_id }
                removeBooks(getBookIds()?.filter { !shelfBookIds.contains(it) }, onBookDeleted)
                onUpdateFinished(updatedBooks)
            } catch (e: Exception) {
                onFail(e.message ?: "")
            }
        }
    }

    /**
     * The server time offset is added to the local open date so it can be compared with server
     * dates. The server position is applied only when it is newer. The reading-position setting
     * decides whether the server's or the local position is stored, and offline server-date mode
     * stores the server's date.
     */
    fun syncBookPosition(bookCurrent: Book2, syncBookData: SyncBookData) {
        val timeOffset = DateTimeUtils.getServerTimeOffset()
        if (bookCurrent.contentType == ContentType.AUDIO) {
            val user = userManager.currentUser ?: return
            val progressSource = AudioBookLocalSource(GlobalVariables.getGlobalContext())
            // The first callback receives the stored listening position and time. The second one
            // is used otherwise, and applies the server position only in offline server-date mode.
            progressSource.fetchProgress(
                user.username,
                user.token,
                bookCurrent.bookId,
                { _, _, lastOpenTime ->
                    val localOpenDate = Date(lastOpenTime)
                    localOpenDate.time = localOpenDate.time + timeOffset
                    if (syncBookData.reading_audio_datetime != null && localOpenDate.before(syncBookData.reading_audio_datetime)
                        && syncBookData.current_sec_audio != null && syncBookData.current_chapter_audio != null
                    ) {
                        saveAudioProgress(
                            bookCurrent.bookId,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_sec_audio!! else bookCurrent.currentSecAudio,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_chapter_audio!! else bookCurrent.currentChapterAudio,
                            if (settingManager.isOfflineMode() && settingManager.isServerDateMode()) syncBookData.reading_audio_datetime else localOpenDate
                        )
                    }
                },
                {
                    if (settingManager.isOfflineMode() && settingManager.isServerDateMode() && syncBookData.current_sec_audio != null
                        && syncBookData.current_chapter_audio != null
                    ) {
                        saveAudioProgress(
                            bookCurrent.bookId,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_sec_audio!! else bookCurrent.currentSecAudio,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_chapter_audio!! else bookCurrent.currentChapterAudio,
                            syncBookData.reading_audio_datetime
                        )
                    }
                }
            )
        } else if (bookCurrent.contentType == ContentType.BOOK) {
            // A missing or unreadable local open date lets any dated server position win.
            val openDate = DateTimeUtils.getDateTimeOldAlgorithm(bookCurrent.usingLastOpenDate)
            openDate?.let { it.time = it.time + timeOffset }

            // The main branch is used when there is no alternate file or a format choice exists;
            // it reconciles only the format in use.
            if (!bookCurrent.isAlterAvailable || bookCurrent.isUsingAlterHasDecision) {
                when (FileType.fromValue(bookCurrent.usingFileType)) {
                    FileType.EPUB -> {
                        if (syncBookData.reading_epub_date != null && syncBookData.current_position_epub != null
                            && syncBookData.current_chapter_epub != null
                            && (openDate == null || openDate.before(syncBookData.reading_epub_date))
                        ) {
                            updateCurrentPosition(
                                bookCurrent.bookId,
                                if (settingManager.isSyncReadingPosition()) syncBookData.current_position_epub!! else bookCurrent.currentPositionEpub,
                                if (settingManager.isSyncReadingPosition()) syncBookData.current_chapter_epub!! else bookCurrent.currentChapterEpub,
                                if (settingManager.isOfflineMode() && settingManager.isServerDateMode()) syncBookData.reading_epub_date else openDate
                            )
                        }
                    }
                    FileType.PDF -> {
                        if (syncBookData.reading_pdf_date != null && syncBookData.current_page_pdf != null
                            && (openDate == null || openDate.before(syncBookData.reading_pdf_date))
                        ) {
                            updateCurrentPage(
                                bookCurrent.bookId,
                                if (settingManager.isSyncReadingPosition()) syncBookData.current_page_pdf!! - 1 else bookCurrent.currentPagePdf,
                                if (settingManager.isOfflineMode() && settingManager.isServerDateMode()) syncBookData.reading_pdf_date else openDate
                            )
                        }
                    }
                    else -> {
                    }
                }
            } else {
                // No file type chosen yet: follow the format that was read last on the server
                val readingPdfDate = syncBookData.reading_pdf_date
                val readingEpubDate = syncBookData.reading_epub_date
                // The later of the two server dates decides the format. Example: an EPUB date
                // after the PDF date picks EPUB. With no date at all, nothing changes.
                val fileType = if (readingPdfDate != null && readingEpubDate != null) {
                    if (readingEpubDate.after(readingPdfDate)) FileType.EPUB else FileType.PDF
                } else if (readingEpubDate != null) {
                    FileType.EPUB
                } else if (readingPdfDate != null) {
                    FileType.PDF
                } else {
                    FileType.UNKNOWN
                }
                if (fileType != FileType.UNKNOWN) {
                    if (bookCurrent.isAlterAvailable) {
                        // Records the format as the alternate choice when the book has an
                        // alternate file. In this branch the local date is not compared with the
                        // server's.
                        getAlterBookType(bookCurrent.bookId, fileType)
                    }
                    if (fileType == FileType.PDF && syncBookData.current_page_pdf != null) {
                        updateCurrentPage(
                            bookCurrent.bookId,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_page_pdf!! - 1 else bookCurrent.currentPagePdf,
                            if (settingManager.isOfflineMode() && settingManager.isServerDateMode()) syncBookData.reading_pdf_date else openDate
                        )
                    } else if (fileType == FileType.EPUB && syncBookData.current_position_epub != null
                        && syncBookData.current_chapter_epub != null
                    ) {
                        updateCurrentPosition(
                            bookCurrent.bookId,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_position_epub!! else bookCurrent.currentPositionEpub,
                            if (settingManager.isSyncReadingPosition()) syncBookData.current_chapter_epub!! else bookCurrent.currentChapterEpub,
                            if (settingManager.isOfflineMode() && settingManager.isServerDateMode()) syncBookData.reading_epub_date else openDate
                        )
                    }
                }
            }
        }
    }

    fun filterDeletedBooks(
        token: String = userManager.token() ?: "",
        bookIds: List<Int>,
        onFail: (String) -> Unit,
        onSuccess: (List<Int>) -> Unit
    ) {
        // In offline mode every id passes unchecked.
        if (settingManager.isOfflineMode()) {
            onSuccess(bookIds)
            return
        }
        MyBookAPI.confirmBooksDeleted(token, bookIds, { onFail(it) }, { onSuccess(it) })
    }

    /**
     * Empty, null or "null" dates never expire. A full date-time expires when no time remains, so
     * the exact moment already counts as expired. Text that is not a full date-time is read as a
     * day by `isPastEndOfDay`.
     */
    override fun isExpiredDate(expiredDate: String?): Boolean {
        if (!expiredDate.isNullOrEmpty() && !"null".equals(expiredDate, ignoreCase = true)) {
            val date = DateTimeUtils.getDateTimeOldAlgorithm(expiredDate)
            if (date != null) {
                return DateTimeUtils.millisUntil(date) <= 0L
            }
            return isPastEndOfDay(expiredDate)
        }
        return false
    }

    override fun prepareOpenBook(
        book: Book2,
        isConfirmed: Boolean,
        onFail: (OpenBookFailure) -> Unit,
        onRequireAction: (OpenBookAction) -> Unit,
        onSuccess: (ReaderType) -> Unit
    ) {
        // An expired book fails first. The reason is chosen in this order: promotion type,
        // subscription build, library build, then rental.
        if (isBorrowExpired(book)) {
            val failure: BookExpired = when {
                "promotion" == book.expireType -> PromotionExpired
                Constants.IS_SUBSCRIPTION -> SubscriptionExpired
                Constants.APP_TYPE.contains("library") -> LibraryLoanExpired
                else -> RentalExpired
            }
            onFail(failure)
            return
        }
        if (!BookSupport.isSupported(book)) {
            onFail(UnsupportedBookFile)
            return
        }
        // A new edition needs a download only when no files are loaded.
        val hasNewEdition = book.hasNewEdition && book.loadedFileCount <= 0
        val savedBook = getBook(book.bookId)
        val usingEncodedOptKey = savedBook?.usingEncodedOptKey
        val hasOptKey = usingEncodedOptKey != null && "" != usingEncodedOptKey && "null" != usingEncodedOptKey
        val rootFolder = DocumentFile.fromFile(File(GlobalVariables.getSdcardPath()))
        var userName = ""
        userManager.currentUser?.username?.let { userName = it }
        // The folder is looked up as the user name and then the book id under the SD card path.
        val hasBookFolder = rootFolder.findFile(userName)?.findFile(book.bookId.toString()) != null

        // The book file has to be downloaded before it can be opened
        if (hasNewEdition || !hasBookFolder || !hasOptKey) {
            if (!NetworkUtils.isConnected()) {
                onFail(NetworkUnavailable)
                return
            }
            if (NetworkUtils.isMobileData() && !isConfirmed && isBigBook(book.bookId)) {
                onRequireAction(ConfirmLargeDownload)
                return
            }
        }
        if (userManager.token() == null) {
            onFail(TokenNotFound)
            return
        }
        // A book missing from the map is downloaded first. Afterwards, an alternate file with no
        // positive format choice asks the user to pick a format.
        if (savedBook == null) {
            downloadBook(book.bookId, 4000, { _, _ -> onFail(NetworkUnavailable) }, { downloadedBook, _, _, _, _ ->
                if (downloadedBook.isAlterAvailable && downloadedBook.isUsingAlter() < 0) {
                    onRequireAction(ChooseFileType)
                } else {
                    onSuccess(getBookReaderType(book))
                }
            })
        } else if (savedBook.isAlterAvailable && savedBook.isUsingAlter() < 0) {
            // With EPUB preferred, a book without a positive format choice opens as EPUB, unless
            // the local file matches the sample rather than the full book.
            if (Constants.PREFER_EPUB) {
                if (needsBookUpgrade(book.bookId)) {
                    onRequireAction(RedownloadRequired)
                } else {
                    onSuccess(ReaderType.Epub)
                }
            } else {
                onRequireAction(ChooseFileType)
            }
        } else if (needsBookUpgrade(book.bookId)) {
            onRequireAction(RedownloadRequired)
        } else if (savedBook.isAlterAvailable && savedBook.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) {
            onSuccess(ReaderType.Epub)
        } else if (savedBook.isAlterAvailable && savedBook.isUsingAlter() == Book2.BOOK_ALTER_TYPE_MAIN) {
            onSuccess(ReaderType.Pdf)
        } else {
            onSuccess(getBookReaderType(savedBook))
        }
    }

    override fun fetchMultipleOptKey(requestIdList: ArrayList<Int>, onFail: (String) -> Unit, onSuccess: () -> Unit) {
        // A null or empty token fails without a request.
        val token = userManager.currentUser?.token
        if (token.isNullOrEmpty()) {
            onFail("Token not found")
            return
        }
        MyBookAPI.userGetMultipleOptkey(token, requestIdList, { onFail(it) }, { onSuccess() })
    }

    override fun downloadBook(
        bookId: Int,
        age: Int,
        onFail: (String, String) -> Unit,
        onSuccess: (Book2, String, String, String, Boolean) -> Unit
    ) {
        val token = userManager.token()
        if (token == null) {
            onFail("Token not found", "Token not found")
            return
        }

        // On a successful status, the response is saved, inserting a row when the book is new. The
        // key and the paths of the format in use are then passed on, and the last value tells
        // whether a row was inserted.
        MyBookAPI.callBookDownloadStartMeb(
            token,
            bookId,
            age,
            { response ->
                val status = response.status
                if (status.success) {
                    val newFile = saveDownloadResponse(response, bookId)
                    val book = getBook(bookId)

                    if (book != null) {
                        val useAlter = book.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER

                        // Missing alternate values become empty strings. The main key and path are
                        // passed as they come.
                        val optkey = if (useAlter) response.alter_opt_key ?: "" else response.opt_key
                        val bookPath = if (useAlter) response.alter_book_path ?: "" else response.book_path
                        val sparePath = if (useAlter) response.alter_book_path_spare ?: "" else response.book_path_spare ?: ""

                        onSuccess(book, optkey, bookPath, sparePath, newFile)
                    }
                } else {
                    onFail(status.message, status.description)
                }
            },
            { message, description ->
                onFail(message, description)
            }
        )
    }

    /**
     * Without a token, an empty response is returned and nothing is saved. Otherwise the result of
     * the request is saved and listeners are notified.
     */
    override fun downloadBookSync(bookId: Int): BookDownloadStartMebSyncResponse {
        val token = userManager.token()
        if (token != null) {
            val response = MyBookAPI.callBookDownloadStartMebSync(token, bookId, 4000)
            val newFile = if (response != null) saveDownloadResponse(response, bookId) else false
            flushBookState()
            return BookDownloadStartMebSyncResponse(response, newFile)
        }
        return BookDownloadStartMebSyncResponse()
    }

    /**
     * Reports -3 when no token exists. After the server call, it adopts the server's position when
     * it is newer than the last local open date. It then reports the one-based PDF page, the EPUB
     * chapter and the EPUB position from the cached Book2, or three nulls when the book is
     * missing.
     */
    override fun openBookOnServer(
        bookId: Int,
        onFail: (Int, String) -> Unit,
        onSuccess: (Int?, Int?, Int?) -> Unit
    ) {
        val token = userManager.token()
        if (token == null) {
            onFail(-3, "Token not found")
            return
        }

        fun afterUpdate(book: Book2?) {
            if (book != null) {
                onSuccess(
                    book.currentPagePdf + 1,
                    book.currentChapterEpub,
                    book.currentPositionEpub
                )
            } else {
                onSuccess(null, null, null)
            }
        }

        MyBookAPI.userOpenBook(
            token,
            bookId,
            { code, description -> onFail(code, description) }
        ) { response ->
            if (!hasBook(bookId)) {
                refreshBook(bookId)
            }
            val book = getBook(bookId)

            val serverDatetime = DateTimeUtils.getDateTimeOldAlgorithm(response.server_datetime)
            val pdfDate = response.reading_pdf_date?.let { DateTimeUtils.parseDate(it) }
            val epubDate = response.reading_epub_date?.let { DateTimeUtils.parseDate(it) }

            // Missing server values fall back to the cached book. The local page is made one-based
            // to match the server, and 1 is subtracted again when it is stored.
            val pdfPage = response.current_page_pdf ?: book?.currentPagePdf?.plus(1)
            val epubChapter = response.current_chapter_epub ?: book?.currentChapterEpub
            val epubPosition = response.current_position_epub ?: book?.currentPositionEpub

            val userName = userManager.currentUser?.username

            if (book != null && userName != null) {
                // Read the last open date and file type stored for the format in use
                val db = DatabaseHelper.getInstance().openDatabase()
                var fileType = ""
                val cursor = db?.rawQuery(
                    "SELECT * FROM mybooks WHERE user_name = ? AND book_id = ?;",
                    arrayOf(userName, "" + book.bookId)
                )
                var lastReadingDate: Date? = null
                if (cursor != null) {
                    val lastOpenCol: String
                    val fileTypeCol: String
                    // Reads the open date and file type columns of the format in use.
                    if (book.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) {
                        lastOpenCol = "last_open_date_alter"
                        fileTypeCol = "alter_file_type"
                    } else {
                        lastOpenCol = "last_open_date"
                        fileTypeCol = "file_type"
                    }

                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        lastReadingDate = DateTimeUtils.getDateTimeOldAlgorithm(cursor.getString(cursor.getColumnIndex(lastOpenCol)))
                        fileType = cursor.getString(cursor.getColumnIndex(fileTypeCol))
                        cursor.moveToNext()
                    }
                    cursor.close()
                }
                DatabaseHelper.getInstance().close()
                // A missing date becomes time 0, which `pickResumeDate` treats as never opened
                // locally.
                val localReadingDate = lastReadingDate ?: Date(0L)

                // The stored file type "meb" takes the page path and "mpub" the EPUB path; other
                // types are left unchanged.
                if ("meb" == fileType && pdfPage != null) {
                    val resumeDate = pickResumeDate(serverDatetime, pdfDate, localReadingDate)
                    if (resumeDate != null) {
                        updateCurrentPage(bookId, pdfPage - 1, resumeDate)
                    }
                } else if ("mpub" == fileType && epubPosition != null && epubChapter != null) {
                    val resumeDate = pickResumeDate(serverDatetime, epubDate, localReadingDate)
                    if (resumeDate != null) {
                        updateCurrentPosition(bookId, epubPosition, epubChapter, resumeDate)
                    }
                }
            }

            afterUpdate(getBook(bookId))
        }
    }

    /**
     * Returns the server's date when the server position is newer than the local one, or the
     * current time when the book was never opened locally and a server date is missing. Otherwise
     * it returns null, and the caller keeps the local position.
     */
    private fun pickResumeDate(serverTime: Date?, serverFileTime: Date?, lastReadingDate: Date): Date? {
        val nowTime: Date = DateTimeUtils.now()

        if (serverFileTime != null && serverTime != null) {
            // Difference between server clock and local clock
            val offsetServerTime = serverTime.time - nowTime.time

            // The server position wins only if it is newer than the local one
            if (serverFileTime.time > lastReadingDate.time + offsetServerTime) {
                return serverFileTime
            }
        } else if (lastReadingDate.time == 0L) {
            // Never opened locally: use the current time
            return nowTime
        }
        return null
    }

    override fun moveBooks(
        bookList: List<Book2>,
        from: BookLocation,
        to: BookLocation,
        onFail: (String) -> Unit,
        onSuccess: () -> Unit,
        onBookRemoved: (Book2?) -> Unit
    ) {
        // Each moved book is removed from the map only, and `onBookRemoved` is called once for
        // each of them.
        BookMover.get().move(bookList, from, to) { result ->
            result.fold({ message -> onFail(message) }, { movedBooks ->
                movedBooks.forEach { removeBook(it.bookId, onBookRemoved) }
                onSuccess()
            })
        }
    }

    override fun refreshMyCloudAndSync(onFail: (String) -> Unit, onSuccess: () -> Unit) {
        // Only the three listed failure kinds reach `onFail`. After a successful refresh,
        // `onSuccess` runs whether the sync succeeds or fails.
        myCloudManager.refreshMyCloud { result ->
            result.fold({ failure ->
                if (failure == MyCloudFailure.InvalidToken) {
                    onFail("mebvalidinvalidtoken")
                } else if (failure == MyCloudFailure.Timeout) {
                    onFail("Connection timeout")
                } else if (failure is MyCloudFailure.Message) {
                    onFail(failure.message)
                }
            }, {
                syncMyBooks(onResult = { syncResult ->
                    syncResult.onSuccess { onSuccess() }.onFail { onSuccess() }
                })
            })
        }
    }

    /**
     * The database row comes first, then the cached page fields and the open date. The open-date
     * column follows the format in use and is written only when the reader passed a date.
     */
    override fun updateCurrentPage(bookId: Int, page: Int, lastOpenDateFromReader: Date?) {
        val book = getBook(bookId)
        val user = userManager.currentUser
        val openDate = lastOpenDateFromReader?.let { DateFormats.lastOpenDateFormat().format(it) }

        user?.let { currentUser ->
            DatabaseTask.openDatabase()?.let { db ->
                val sql = openDate?.let {
                    val columnName = if (book?.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) "last_open_date_alter" else "last_open_date"
                    "UPDATE mybooks SET current_page = $page, $columnName = ? WHERE user_name = ? AND book_id = $bookId;"
                } ?: "UPDATE mybooks SET current_page = $page WHERE user_name = ? AND book_id = $bookId;"
                val args = if (openDate != null) arrayOf(openDate, currentUser.username) else arrayOf(currentUser.username)

                try {
                    db.execSQL(sql, args)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
            DatabaseTask.closeDatabase()
        }

        book?.apply {
            currentPage = page
            currentPagePdf = page
            openDate?.let { usingLastOpenDate = it }
        }
        GlobalVariables.notifyBookChanged()
    }

    /**
     * Unlike `updateCurrentPosition`, it binds the given position text, which may be null, instead
     * of clearing it.
     */
    override fun updateEpubPosition(
        bookId: Int,
        page: Int,
        chapter: Int,
        position: String?,
        lastOpenDateFromReader: Date?
    ) {
        val book = getBook(bookId)
        val user = userManager.currentUser
        val openDate = lastOpenDateFromReader?.let { DateFormats.lastOpenDateFormat().format(it) }

        user?.let { currentUser ->
            DatabaseTask.openDatabase()?.let { db ->
                if (lastOpenDateFromReader != null) {
                    val columnName = if (book?.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) "last_open_date_alter" else "last_open_date"
                    val sql = "UPDATE mybooks SET current_page = $page, current_chapter = $chapter, current_page_position = ?, $columnName = ? WHERE user_name = ? AND book_id = $bookId;"

                    try {
                        db.execSQL(sql, arrayOf(position, openDate, currentUser.username))
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                } else {
                    val sql = "UPDATE mybooks SET current_page = $page, current_chapter = $chapter, current_page_position = ? WHERE user_name = ? AND book_id = $bookId;"

                    try {
                        db.execSQL(sql, arrayOf(position, currentUser.username))
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                }
            }
            DatabaseTask.closeDatabase()
        }

        book?.apply {
            currentPage = page
            currentPositionEpub = page
            currentChapterEpub = chapter
            openDate?.let { usingLastOpenDate = it }
        }
        GlobalVariables.notifyBookChanged()
    }

    /**
     * オーディオブックの進行度を保存
     */
    private fun saveAudioProgress(bookId: Int, page: Int, chapter: Int, lastOpenDateFromReader: Date?) {
        // Returns with no user. A missing date becomes the current time, and the seconds are
        // passed as the page. Both callbacks of `saveProgress` are empty, so its outcome is not
        // checked.
        val user = userManager.currentUser ?: return
        val progressSource = AudioBookLocalSource(GlobalVariables.getGlobalContext())
        val now = lastOpenDateFromReader ?: DateTimeUtils.now()
        progressSource.saveProgress(
            user.username,
            user.token,
            bookId,
            chapter,
            page,
            now.time,
            {},
            {}
        )
    }

    /**
     * Loads the row into the map if needed. An UNKNOWN alternate type gives NONE. Otherwise the
     * default is ALTER when the requested format is the alternate one, and MAIN otherwise. A null
     * alternate type never equals the requested format and gives MAIN. An unknown book gives
     * UNKNOWN.
     */
    override fun getAlterBookType(bookId: Int, usingFileType: FileType): UsingAlterType {
        var book = getBook(bookId)
        if (book == null) {
            refreshBook(bookId)
            book = getBook(bookId)
        }

        if (book != null) {
            val alterFileType = book.alterFileType?.let { value -> FileType.fromValue(value) }

            if (alterFileType == FileType.UNKNOWN) return UsingAlterType.NONE

            val defaultType = if (alterFileType == usingFileType)
                UsingAlterType.ALTER
            else
                UsingAlterType.MAIN

            // When a choice exists and the format in use already matches, the default is returned
            // without writing anything.
            if (book.isUsingAlterHasDecision) {
                if (book.usingFileType?.let { value -> FileType.fromValue(value) } == usingFileType) {
                    return defaultType
                }
            }
            // Persists the default choice, then returns it.
            setUsingAlterType(bookId, defaultType)
            return defaultType
        }
        return UsingAlterType.UNKNOWN
    }

    /**
     * After the switch, `currentPage` is taken from the field of the new format: PDF page, EPUB
     * position, or audio seconds reloaded from the device. PDF and EPUB also write `current_page`;
     * otherwise only `is_use_alter` is written, including when the book is not in the map.
     */
    override fun setUsingAlterType(bookId: Int, usingAlterType: UsingAlterType) {
        val book = getBook(bookId)
        if (book != null) {
            book.setUsingAlter(usingAlterType.value)
            val currentPage = when (FileType.fromValue(book.usingFileType)) {
                FileType.PDF -> book.currentPagePdf
                FileType.EPUB -> book.currentPositionEpub
                FileType.AUDIO -> {
                    userManager.currentUser?.let { loadAudioProgress(book, it) }
                    book.currentPage
                }
                FileType.UNKNOWN -> book.currentPage
            }
            book.currentPage = currentPage
        }

        DatabaseTask.runInDatabase { database ->
            val userName = userManager.currentUser?.username ?: ""
            try {
                val fileType = book?.let { FileType.fromValue(it.usingFileType) }
                val sql: String
                val args: List<Any>
                if (fileType != null && (fileType == FileType.PDF || fileType == FileType.EPUB)) {
                    sql = "UPDATE mybooks SET is_use_alter = ?, current_page = ? WHERE user_name = ? AND book_id = ?;"
                    args = listOf(usingAlterType.value, book!!.currentPage, userName, bookId.toString())
                } else {
                    sql = "UPDATE mybooks SET is_use_alter = ? WHERE user_name = ? AND book_id = ?;"
                    args = listOf(usingAlterType.value, userName, bookId.toString())
                }
                GlobalVariables.logDebug("updateBookUsingAlter execSQL $sql with $args")
                database.execSQL(sql, args.toTypedArray())
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hex MD5 of the user name, a salt, the id, the date text, the sample flag and a suffix. The
     * loaders compare it with the stored `valid_through_validation`, so any change here makes
     * every stored date fail the check.
     */
    private fun makeValidThroughValidation(bookId: Int, validThroughDate: String, isSample: Int): String {
        val userName = userManager.currentUser?.username ?: ""
        val source = userName + Constants.MD5_SALT + bookId + validThroughDate + isSample + Constants.MD5_SUFFIX
        val md5 = MD5()
        try {
            md5.Update(source, null)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return md5.asHex()
    }

    /**
     * Returns null for a guest or no user. Otherwise it builds a fresh map from every row of the
     * user, adds inactive books to `inactiveBooks` and fills `thumbnailPaths`. A null database
     * from `openDatabase` throws on the `!!`.
     */
    fun loadBookMap(user: User? = userManager.currentUser?.takeUnless { it.isGuest }): ConcurrentHashMap<Int, Book2>? {
        if (user == null) {
            return null
        }
        val map = ConcurrentHashMap<Int, Book2>()
        val database = DatabaseHelper.getInstance().openDatabase()!!
        val cursor = database.rawQuery("SELECT * FROM mybooks WHERE user_name = ?", arrayOf(user.username))
        if (cursor.moveToFirst()) {
            GlobalVariables.log("Check", "loadBookMapFromDB total book in database " + cursor.count)
            while (!cursor.isAfterLast) {
                val book = Book2(cursor.getInt(cursor.getColumnIndex("book_id")))
                book.setBookEdition(cursor.getInt(cursor.getColumnIndex("book_edition")))
                book.setBookName(cursor.getString(cursor.getColumnIndex("book_name")))
                book.setAuthor(cursor.getString(cursor.getColumnIndex("author")))
                book.setPublisherId(cursor.getInt(cursor.getColumnIndex("publisher_id")))
                book.setPublisherName(cursor.getString(cursor.getColumnIndex("publisher_name")))
                book.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")))
                book.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")))
                book.setSynopsis(cursor.getString(cursor.getColumnIndex("category_name")))
                book.setThumbnailId(cursor.getInt(cursor.getColumnIndex("thumbnail_id")))
                book.setIsSample(cursor.getInt(cursor.getColumnIndex("is_sample")) == 1)
                book.setEncodedBookFileName(cursor.getString(cursor.getColumnIndex("enc_book_filename")))
                book.setBookFileSize(cursor.getInt(cursor.getColumnIndex("book_filesize")))
                book.setSampleFileSize(cursor.getInt(cursor.getColumnIndex("sample_filesize")))
                book.setBuyDate(cursor.getString(cursor.getColumnIndex("buy_date")))
                book.setPageCount(cursor.getInt(cursor.getColumnIndex("page_count")))
                book.setLoadedPageCount(cursor.getInt(cursor.getColumnIndex("loaded_page_count")))
                book.setEncodedPageLoaded(cursor.getString(cursor.getColumnIndex("enc_page_loaded")))
                book.setEncodedOptKey(cursor.getString(cursor.getColumnIndex("enc_optkey")))
                book.setEncodedOptKeyAlter(cursor.getString(cursor.getColumnIndex("alter_enc_optkey")))
                book.setCurrentPage(cursor.getInt(cursor.getColumnIndex("current_page")))
                book.setIsActive(cursor.getInt(cursor.getColumnIndex("is_active")) == 1)
                book.setHasNewEdition(cursor.getInt(cursor.getColumnIndex("has_new_edition")) == 1)
                book.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")) == 1)
                book.setDownloadDate(cursor.getString(cursor.getColumnIndex("download_date")))
                book.setLastOpenDate(cursor.getString(cursor.getColumnIndex("last_open_date")))
                book.setLocalBuyDate(cursor.getString(cursor.getColumnIndex("local_buy_date")))
                book.setPackSize(cursor.getInt(cursor.getColumnIndex("pack_size")))
                book.setHasStruct(cursor.getInt(cursor.getColumnIndex("has_struct")) == 1)
                book.setFileType(cursor.getString(cursor.getColumnIndex("file_type")))
                book.setPdfPageStartOffset(cursor.getInt(cursor.getColumnIndex("pdf_start")))
                book.setPdfPageEndOffset(cursor.getInt(cursor.getColumnIndex("pdf_end")))
                book.setCollectionId(cursor.getInt(cursor.getColumnIndex("collection_id")))
                book.setRelatedBook(cursor.getString(cursor.getColumnIndex("related_book")))
                book.setRelatedScore(cursor.getString(cursor.getColumnIndex("related_score")))
                book.setSubsId(cursor.getInt(cursor.getColumnIndex("subs_id")))
                book.setSubsName(cursor.getString(cursor.getColumnIndex("subs_name")))
                book.setBookIdOffset(cursor.getInt(cursor.getColumnIndex("book_id_offset")))
                book.setReadingDirection(ReadingDirection.fromTypeValue(cursor.getInt(cursor.getColumnIndex("invert_read_direction"))))
                book.setIsAlterAvailable(cursor.getInt(cursor.getColumnIndex("alter_is_available")) == 1)
                book.setAlterFileType(cursor.getString(cursor.getColumnIndex("alter_file_type")))
                book.setAlterBookFileSize(cursor.getInt(cursor.getColumnIndex("alter_book_file_size")))
                book.setAlterSampleFileSize(cursor.getInt(cursor.getColumnIndex("alter_sample_file_size")))
                book.setAlterBookEdition(cursor.getInt(cursor.getColumnIndex("alter_book_edition")))
                book.setAlterPackSize(cursor.getInt(cursor.getColumnIndex("alter_pack_size")))
                book.setAlterPageCount(cursor.getInt(cursor.getColumnIndex("alter_page_count")))
                book.setUsingAlter(cursor.getInt(cursor.getColumnIndex("is_use_alter")))
                book.setLastOpenDateAlter(cursor.getString(cursor.getColumnIndex("last_open_date_alter")))
                book.setTocversion(cursor.getInt(cursor.getColumnIndex("toc_ver")))
                book.setSeriesId(cursor.getInt(cursor.getColumnIndex("series_id")))
                book.setSeriesName(cursor.getString(cursor.getColumnIndex("series_name")))
                book.setSeriesIssueId(cursor.getInt(cursor.getColumnIndex("series_issue_id")))
                book.setExpireType(cursor.getString(cursor.getColumnIndex("expire_type")))
                book.setParentPackageBookId(cursor.getInt(cursor.getColumnIndex("parent_package_book_id")))
                book.setAllowCaptureCode(cursor.getString(cursor.getColumnIndex("allow_capture_code")))
                val toc = cursor.getString(cursor.getColumnIndex("toc"))
                if (!toc.isNullOrEmpty() && !"null".equals(toc, ignoreCase = true)) {
                    book.setToc(BookToc(toc))
                } else {
                    book.setToc(null)
                }
                book.setThumbnailPath(cursor.getString(cursor.getColumnIndex("book_thumbnail_path")))
                val thumbnailPath = book.thumbnailPath
                if (thumbnailPath != null && "null" != thumbnailPath && "" != thumbnailPath) {
                    thumbnailPaths[book.bookId] = thumbnailPath
                }
                // The borrow period is trusted only when its stored hash matches; otherwise it counts as expired
                val borrowExpiredDate = cursor.getString(cursor.getColumnIndex("valid_through_date"))
                val validation = cursor.getString(cursor.getColumnIndex("valid_through_validation"))
                val bookId = cursor.getInt(cursor.getColumnIndex("book_id"))
                val isSample = cursor.getInt(cursor.getColumnIndex("is_sample"))
                // On a mismatch, the borrow date becomes a date long past and the key is cleared,
                // so `isBorrowExpired` reports the book as expired.
                if (makeValidThroughValidation(bookId, borrowExpiredDate, isSample) == validation) {
                    book.setBorrowExpiredDate(cursor.getString(cursor.getColumnIndex("valid_through_date")))
                    book.setValidThroughValidation(validation)
                } else {
                    book.setBorrowExpiredDate("1970-01-01 00:00:00")
                    book.setValidThroughValidation(null)
                }
                // `current_page` doubles as the EPUB position. The format check below then copies
                // it to the field of the format in use.
                book.setCurrentPositionEpub(cursor.getInt(cursor.getColumnIndex("current_page")))
                book.setCurrentChapterEpub(cursor.getInt(cursor.getColumnIndex("current_chapter")))
                book.setChapterCountEpub(cursor.getInt(cursor.getColumnIndex("epub_chapter_count")))
                book.setAudioChapterList(cursor.getString(cursor.getColumnIndex("audio_chapter_list")))
                val fileType = FileType.fromValue(book.usingFileType)
                book.setContentType(fileType.contentType)
                // The stored `current_page` is copied into the field of the file type in use. For
                // audio books it is replaced by the progress kept on the device.
                when (fileType) {
                    FileType.PDF -> book.setCurrentPagePdf(book.currentPage)
                    FileType.EPUB -> book.setCurrentPositionEpub(book.currentPage)
                    FileType.AUDIO -> loadAudioProgress(book, user)
                    FileType.UNKNOWN -> GlobalVariables.logError("loadBookMap found UNKNOWN file type")
                }
                map[book.bookId] = book
                if (!book.isActive) {
                    inactiveBooks.add(book)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        DatabaseHelper.getInstance().close()
        return map
    }

    /**
     * Returns with no user. An existing Book2 is updated in place, so references held elsewhere
     * see the change. `onNewBookFound` runs only for a book added to the map; `onUpdatedBookFound`
     * runs whenever the row exists. Listeners are notified even when no row is found.
     */
    override fun refreshBook(bookId: Int, onNewBookFound: (Book2) -> Unit, onUpdatedBookFound: (Book2) -> Unit) {
        val user = userManager.currentUser ?: return
        val database = DatabaseHelper.getInstance().openDatabase()!!
        val cursor = database.rawQuery(
            "SELECT * FROM mybooks WHERE user_name = ? and book_id = ?",
            arrayOf(user.username, "" + bookId)
        )
        if (cursor.moveToFirst()) {
            val existingBook = getBook(bookId)
            val isNewBook = existingBook == null
            val book = existingBook ?: Book2(bookId)
            book.setBookEdition(cursor.getInt(cursor.getColumnIndex("book_edition")))
            book.setBookName(cursor.getString(cursor.getColumnIndex("book_name")))
            book.setAuthor(cursor.getString(cursor.getColumnIndex("author")))
            book.setPublisherId(cursor.getInt(cursor.getColumnIndex("publisher_id")))
            book.setPublisherName(cursor.getString(cursor.getColumnIndex("publisher_name")))
            book.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")))
            book.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")))
            book.setSynopsis(cursor.getString(cursor.getColumnIndex("category_name")))
            book.setThumbnailId(cursor.getInt(cursor.getColumnIndex("thumbnail_id")))
            book.setIsSample(cursor.getInt(cursor.getColumnIndex("is_sample")) == 1)
            book.setEncodedBookFileName(cursor.getString(cursor.getColumnIndex("enc_book_filename")))
            book.setBookFileSize(cursor.getInt(cursor.getColumnIndex("book_filesize")))
            book.setSampleFileSize(cursor.getInt(cursor.getColumnIndex("sample_filesize")))
            book.setBuyDate(cursor.getString(cursor.getColumnIndex("buy_date")))
            book.setPageCount(cursor.getInt(cursor.getColumnIndex("page_count")))
            book.setLoadedPageCount(cursor.getInt(cursor.getColumnIndex("loaded_page_count")))
            book.setEncodedPageLoaded(cursor.getString(cursor.getColumnIndex("enc_page_loaded")))
            book.setEncodedOptKey(cursor.getString(cursor.getColumnIndex("enc_optkey")))
            book.setEncodedOptKeyAlter(cursor.getString(cursor.getColumnIndex("alter_enc_optkey")))
            book.setCurrentPage(cursor.getInt(cursor.getColumnIndex("current_page")))
            book.setIsActive(cursor.getInt(cursor.getColumnIndex("is_active")) == 1)
            book.setHasNewEdition(cursor.getInt(cursor.getColumnIndex("has_new_edition")) == 1)
            book.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")) == 1)
            book.setDownloadDate(cursor.getString(cursor.getColumnIndex("download_date")))
            book.setLastOpenDate(cursor.getString(cursor.getColumnIndex("last_open_date")))
            book.setLocalBuyDate(cursor.getString(cursor.getColumnIndex("local_buy_date")))
            book.setPackSize(cursor.getInt(cursor.getColumnIndex("pack_size")))
            book.setHasStruct(cursor.getInt(cursor.getColumnIndex("has_struct")) == 1)
            book.setFileType(cursor.getString(cursor.getColumnIndex("file_type")))
            book.setPdfPageStartOffset(cursor.getInt(cursor.getColumnIndex("pdf_start")))
            book.setPdfPageEndOffset(cursor.getInt(cursor.getColumnIndex("pdf_end")))
            book.setCollectionId(cursor.getInt(cursor.getColumnIndex("collection_id")))
            book.setRelatedBook(cursor.getString(cursor.getColumnIndex("related_book")))
            book.setRelatedScore(cursor.getString(cursor.getColumnIndex("related_score")))
            book.setSubsId(cursor.getInt(cursor.getColumnIndex("subs_id")))
            book.setSubsName(cursor.getString(cursor.getColumnIndex("subs_name")))
            book.setBookIdOffset(cursor.getInt(cursor.getColumnIndex("book_id_offset")))
            book.setReadingDirection(ReadingDirection.fromTypeValue(cursor.getInt(cursor.getColumnIndex("invert_read_direction"))))
            book.setIsAlterAvailable(cursor.getInt(cursor.getColumnIndex("alter_is_available")) == 1)
            book.setAlterFileType(cursor.getString(cursor.getColumnIndex("alter_file_type")))
            book.setAlterBookFileSize(cursor.getInt(cursor.getColumnIndex("alter_book_file_size")))
            book.setAlterSampleFileSize(cursor.getInt(cursor.getColumnIndex("alter_sample_file_size")))
            book.setAlterBookEdition(cursor.getInt(cursor.getColumnIndex("alter_book_edition")))
            book.setAlterPackSize(cursor.getInt(cursor.getColumnIndex("alter_pack_size")))
            book.setAlterPageCount(cursor.getInt(cursor.getColumnIndex("alter_page_count")))
            book.setUsingAlter(cursor.getInt(cursor.getColumnIndex("is_use_alter")))
            book.setLastOpenDateAlter(cursor.getString(cursor.getColumnIndex("last_open_date_alter")))
            book.setTocversion(cursor.getInt(cursor.getColumnIndex("toc_ver")))
            book.setSeriesId(cursor.getInt(cursor.getColumnIndex("series_id")))
            book.setSeriesName(cursor.getString(cursor.getColumnIndex("series_name")))
            book.setSeriesIssueId(cursor.getInt(cursor.getColumnIndex("series_issue_id")))
            book.setExpireType(cursor.getString(cursor.getColumnIndex("expire_type")))
            book.setParentPackageBookId(cursor.getInt(cursor.getColumnIndex("parent_package_book_id")))
            val toc = cursor.getString(cursor.getColumnIndex("toc"))
            if ("" != cursor.getString(cursor.getColumnIndex("toc")) && toc != null
                && !"null".equals(toc, ignoreCase = true)
            ) {
                book.setToc(BookToc(cursor.getString(cursor.getColumnIndex("toc"))))
            } else {
                book.setToc(null)
            }
            book.setThumbnailPath(cursor.getString(cursor.getColumnIndex("book_thumbnail_path")))
            val thumbnailPath = book.thumbnailPath
            if (thumbnailPath != null && "null" != thumbnailPath && "" != thumbnailPath) {
                thumbnailPaths[book.bookId] = thumbnailPath
            }
            val borrowExpiredDate = cursor.getString(cursor.getColumnIndex("valid_through_date"))
            val validation = cursor.getString(cursor.getColumnIndex("valid_through_validation"))
            val isSample = cursor.getInt(cursor.getColumnIndex("is_sample"))
            val localValidation = makeValidThroughValidation(bookId, borrowExpiredDate, isSample)
            // Unlike `loadBookMap`, it keeps the stored key even when it does not match. The date
            // is still replaced by a date long past in that case.
            book.setValidThroughValidation(validation)
            if (localValidation == validation) {
                book.setBorrowExpiredDate(cursor.getString(cursor.getColumnIndex("valid_through_date")))
            } else {
                book.setBorrowExpiredDate("1970-01-01 00:00:00")
            }
            book.setCurrentChapterEpub(cursor.getInt(cursor.getColumnIndex("current_chapter")))
            book.setChapterCountEpub(cursor.getInt(cursor.getColumnIndex("epub_chapter_count")))
            book.setAudioChapterList(cursor.getString(cursor.getColumnIndex("audio_chapter_list")))
            val fileType = FileType.fromValue(book.usingFileType)
            book.setContentType(fileType.contentType)
            when (fileType) {
                FileType.PDF -> book.setCurrentPagePdf(book.currentPage)
                FileType.EPUB -> book.setCurrentPositionEpub(book.currentPage)
                FileType.AUDIO -> loadAudioProgress(book, user)
                FileType.UNKNOWN -> GlobalVariables.logError("updateBookMapForBookId found UNKNOWN file type")
            }
            if (isNewBook) {
                putBook(book)
                onNewBookFound(book)
            }
            onUpdatedBookFound(book)
        }
        cursor.close()
        DatabaseHelper.getInstance().close()
        flushBookState()
    }

    /**
     * When the device has no progress record, the book is left unchanged. The current page takes
     * the played seconds.
     */
    fun loadAudioProgress(book: Book2, user: User) {
        val progressSource = AudioBookLocalSource(GlobalVariables.getGlobalContext())
        val progress = progressSource.getProgress(user.username, book.bookId)
        if (progress != null) {
            book.setCurrentPage(progress.currentSec)
            book.setCurrentSecAudio(progress.currentSec)
            book.setCurrentChapterAudio(progress.currentChapter)
            val lastOpenTime = progress.lastOpenTime
            book.setUsingLastOpenDate(DateTimeUtils.formatDateTime(Date(lastOpenTime)))
        }
    }

    /**
     * A null or empty list returns at once. For each id it removes the folder, the file and the
     * map entry. It then posts one event and deletes the rows in one statement; ids [4, 7] give
     * "IN (4, 7)".
     */
    private fun removeBooks(bookIds: List<Int>?, onBookRemoved: (Book2?) -> Unit) {
        if (bookIds.isNullOrEmpty()) {
            return
        }
        for (bookId in bookIds) {
            removeBookFolder(bookId)
            deleteBookFile(bookId)
            removeBook(bookId, onBookRemoved)
        }
        AppEventBus.post(BooksRemovedEvent(bookIds))
        val userName = userManager.currentUser?.username
        if (userName != null) {
            val sql = "DELETE FROM mybooks WHERE user_name = ? AND book_id IN (" + bookIds.joinToString() + ");"
            GlobalVariables.logInfo("Check", "sql $sql")
            DatabaseTask.runInDatabase { database ->
                try {
                    database.execSQL(sql, arrayOf(userName))
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun removeBook(bookId: Int, onBookRemoved: (Book2?) -> Unit) {
        onBookRemoved(markBookAsRemoved(bookId))
    }

    /**
     * Collects the non-null borrow dates in shelf order, because the hash depends on that order.
     */
    fun checkVerifyCode(data: SyncMyBooksIncremental2.Data): Boolean {
        val serverVerifyCode = data.server_verifycode
        val serverDatetime = data.server_datetime
        val booksInShelf = data.books_in_shelf ?: emptyList()
        val expireDates = ArrayList<String>()
        for (syncBookData in booksInShelf) {
            val borrowExpiredDate = syncBookData.borrow_expired_date
            if (borrowExpiredDate != null) {
                expireDates.add(borrowExpiredDate)
            }
        }
        return checkVerifyCode(serverVerifyCode, serverDatetime, expireDates)
    }

    /**
     * No user gives false. A response without a code is accepted. A code without a server time is
     * rejected.
     */
    fun checkVerifyCode(serverVerifyCode: String?, serverDatetime: String?, bookExpireDateList: List<String>?): Boolean {
        val user = userManager.currentUser ?: return false
        if (serverVerifyCode == null) {
            return true
        }
        if (serverDatetime == null) {
            return false
        }
        val builder = StringBuilder()
        if (bookExpireDateList != null) {
            try {
                for (expireDate in bookExpireDateList) {
                    // Empty and "null" dates are skipped and the others are joined without a
                    // separator, in list order.
                    if ("" != expireDate && !"null".equals(expireDate, ignoreCase = true)) {
                        builder.append(expireDate)
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
                return false
            } catch (e: JSONException) {
                e.printStackTrace()
                return false
            }
        }
        // The server signs the sync data with a hash of the user, its time and the borrow dates
        val source = user.memberId + Constants.MD5_SALT + serverDatetime + "VERIFY_SALT_PLACEHOLDER" + builder.toString()
        val md5 = MD5()
        try {
            md5.Update(source, null)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val localVerifyCode = md5.asHex()
        GlobalVariables.logDebug(
            "checkVerifyCode bookExpireDateList.size ${bookExpireDateList?.size} local '$localVerifyCode' server '$serverVerifyCode'"
        )
        // Valid only if the local hex hash equals the server's text exactly.
        return localVerifyCode == serverVerifyCode
    }

    /**
     * Returns true only when a new row was inserted. A new book gets a NONE choice when it has an
     * alternate file, and MAIN otherwise. Every call stores the encoded keys, page counts, chapter
     * data and download time in the row and in the cached Book2, plus the public IP in `users`.
     */
    private fun saveDownloadResponse(response: BookDownloadStartMebResponse, bookId: Int): Boolean {
        val user = userManager.currentUser ?: return false
        user.publicIpAddress = response.public_ip_address
        user.publicIpCaptureDatetime = response.server_datetime
        val audioChapterList = response.audio_chapter_list?.let { JsonUtil.toJson(it) }
        val encodedOptKey = encodeOptKey(response.opt_key, user)
        val encodedAlterOptKey = response.alter_opt_key?.let { encodeOptKey(it, user) }
        val database = DatabaseHelper.getInstance().openDatabase()
        var isNewBook = false
        if (database != null) {
            try {
                if (!hasBook(bookId)) {
                    isNewBook = true
                    val book = Book2(bookId, response)
                    book.setIsActive(true)
                    // In server-date mode, the local buy date is not stamped with the device time.
                    if (!settingManager.isServerDateMode()) {
                        book.setLocalBuyDate(DateTimeUtils.formatDate(Calendar.getInstance().time))
                    }
                    database.execSQL(
                        "INSERT INTO mybooks (user_name,book_id,book_edition,book_name,author,publisher_id,publisher_name,category_id,category_name,is_sample,book_filesize,page_count,sample_filesize,buy_date,local_buy_date,pack_size,file_type,has_struct,related_book,related_score,subs_id,subs_name,book_id_offset,invert_read_direction,current_page,valid_through_date, valid_through_validation,book_thumbnail_path,alter_is_available,is_use_alter,alter_file_type,alter_book_file_size,alter_sample_file_size,alter_book_edition,alter_pack_size,alter_page_count,toc_ver,series_id,series_name,series_issue_id,allow_capture_code,pdf_start,pdf_end,parent_package_book_id,expire_type,audio_chapter_list,is_active,epub_chapter_count) VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?, ?,?,?, ?,?,?,?,?,?, ?,?,?,?,?, ?,?,?,?, ?,?,?)",
                        arrayOf<Any?>(
                            user.username,
                            book.bookId,
                            book.bookEdition,
                            book.bookName,
                            book.author,
                            book.publisherId,
                            book.publisherName,
                            book.categoryId,
                            book.categoryName,
                            book.isSample,
                            book.bookFileSize,
                            book.pageCount,
                            book.sampleFileSize,
                            book.buyDate,
                            book.localBuyDate,
                            book.packSize,
                            book.fileType,
                            book.isHasStruct,
                            book.relatedBook,
                            book.relatedScore,
                            book.subsId,
                            book.subsName,
                            book.bookIdOffset,
                            book.readingDirection.type,
                            book.currentPage,
                            book.borrowExpiredDate,
                            book.validThroughValidation,
                            book.thumbnailPath ?: "",
                            if (book.isAlterAvailable) 1 else 0,
                            if (book.isAlterAvailable) Book2.BOOK_ALTER_TYPE_NONE else Book2.BOOK_ALTER_TYPE_MAIN,
                            book.alterFileType,
                            book.alterBookFileSize,
                            book.alterSampleFileSize,
                            book.alterBookEdition,
                            book.alterPackSize,
                            book.alterPageCount,
                            book.tocversion,
                            book.seriesId,
                            book.seriesName,
                            book.seriesIssueId,
                            book.allowCaptureCode,
                            book.pdfPageStartOffset,
                            book.pdfPageEndOffset,
                            book.parentPackageBookId,
                            book.expireType,
                            book.audioChapterList,
                            if (book.isActive) 1 else 0,
                            book.chapterCountEpub
                        )
                    )
                    putBook(book)
                }
                val downloadDate = DateTimeUtils.formatDateTime(DateTimeUtils.now())
                // Null values go through `toString` and are stored as the text "null", which
                // `prepareOpenBook` and `checkAndRestoreOptKey` treat as no key.
                database.execSQL(
                    "UPDATE mybooks SET page_count = ${response.page_count}, alter_page_count = ${response.alter_page_count}" +
                            ", enc_optkey = ?, alter_enc_optkey = ?, audio_chapter_list = ?, epub_chapter_count = ?" +
                            ", download_date = ? WHERE user_name = ? AND book_id = $bookId;",
                    arrayOf(
                        encodedOptKey.toString(),
                        encodedAlterOptKey.toString(),
                        audioChapterList.toString(),
                        (response.epub_chapter_count ?: 0).toString(),
                        downloadDate,
                        user.username
                    )
                )
                database.execSQL(
                    "UPDATE users SET public_ip_address = ?, public_ip_capture_datetime = ? WHERE user_name = ?;",
                    arrayOf(response.public_ip_address ?: "", response.server_datetime ?: "", user.username)
                )
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        DatabaseHelper.getInstance().close()
        val book = getBook(bookId)
        if (book != null) {
            book.setPageCount(response.page_count)
            book.setAlterPageCount(response.alter_page_count)
            book.setEncodedOptKey(encodedOptKey)
            book.setEncodedOptKeyAlter(encodedAlterOptKey)
            // The book path follows the stored format choice: the alternate path when the
            // alternate file is used, the main path otherwise.
            book.setBookPath(
                if (book.isUsingAlter() == Book2.BOOK_ALTER_TYPE_ALTER) response.alter_book_path else response.book_path
            )
            book.setAudioChapterList(audioChapterList)
            book.setChapterCountEpub(response.epub_chapter_count ?: 0)
        }
        return isNewBook
    }

    private fun encodeOptKey(optKey: String?, user: User): String? {
        // An empty or "null" key gives null. Otherwise it passes the device UUID text and the user
        // name, member id and key joined together to `AesCipher.encrypt`; an exception gives null.
        if ("" != optKey && "null" != optKey) {
            val deviceId = GlobalVariables.getDeviceUuid(GlobalVariables.getGlobalContext()).toString()
            val source = user.username + user.memberId + optKey
            try {
                return AesCipher.encrypt(deviceId, source)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun calcReadPercent(book: Book2): Double {
        // Each format uses its own fields. An unknown format gives -1.0.
        return when (FileType.fromValue(book.usingFileType)) {
            FileType.PDF -> calcPdfPercent(book.currentPagePdf, book.usingPageCount, book.readingDirection)
            FileType.EPUB -> calcEpubPercent(book.currentPositionEpub, book.currentChapterEpub, book.chapterCountEpub)
            FileType.AUDIO -> calcAudioPercent(
                book.currentSecAudio,
                book.currentChapterAudio,
                book.audioBookChapters ?: emptyList()
            )
            else -> -1.0
        }
    }

    /**
     * A page count of 0 or less gives -1. Normal direction: page index 0 gives 0, and index 9 of
     * 100 gives 10.0. Inverted direction counts from the end: the last index gives 0, index 90 of
     * 100 gives 10.0, and index 0 gives 100.0.
     */
    fun calcPdfPercent(page: Int, pageCount: Int, direction: ReadingDirection): Double {
        if (pageCount <= 0) {
            return -1.0
        }
        if (direction == ReadingDirection.INVERT) {
            if (page == pageCount - 1) {
                return 0.0
            }
            return (pageCount - page).toDouble() * 100.0 / pageCount.toDouble()
        }
        if (page == 0) {
            return 0.0
        }
        return (page + 1).toDouble() * 100.0 / pageCount.toDouble()
    }

    fun calcEpubPercent(position: Int, chapter: Int, chapterCount: Int): Double {
        if (chapterCount <= 0) {
            return -1.0
        }
        // Chapters give the whole percent, the position inside a chapter counts in 1/10000
        return chapter.toDouble() * 100.0 / chapterCount.toDouble() +
                position.toDouble() * 100.0 / chapterCount.toDouble() / 10000.toDouble()
    }

    /**
     * Empty chapters or a total duration of 0 give -1. Chapters are sorted by sequence number, and
     * the current chapter's index plus one is compared with sequence numbers. Example: durations
     * 100, 200 and 300, with the second chapter current and 50 seconds in, give (50 + 100) / 600 =
     * 25.0. An unknown chapter adds no earlier duration.
     */
    fun calcAudioPercent(
        currentSec: Int,
        currentChapter: Int,
        chapters: List<AudioChapterListBookDownloadStartMebResponse>
    ): Double {
        if (chapters.isEmpty()) {
            return -1.0
        }
        val sortedChapters = chapters.sortedWith(compareBy { it.sequence_no })
        val chapterIds = sortedChapters.map { it.chapter_id }
        val currentSequence = chapterIds.indexOf(currentChapter) + 1
        var playedSec = currentSec
        var totalSec = 0
        for (chapter in sortedChapters) {
            if (chapter.sequence_no < currentSequence) {
                playedSec += chapter.duration
            }
            totalSec += chapter.duration
        }
        if (totalSec > 0) {
            return playedSec.toDouble() * 100.0 / totalSec.toDouble()
        }
        return -1.0
    }

    /**
     * Folder under BOOK_ROOT_PATH, then the user name, then the book id.
     */
    fun bookFolder(userName: String, bookId: Int): File {
        return File(Constants.BOOK_ROOT_PATH + userName + File.separator + bookId)
    }

    override fun deleteInactiveBooks(onSuccess: () -> Unit) {
        // Moves the inactive books to the removed location; the list is cleared only on success.
        moveBooks(inactiveBooks, BookLocation.Default, BookLocation.Removed, {}, {
            inactiveBooks.clear()
            onSuccess()
        })
    }

    /**
     * Clears the preparing flag and the inactive list; the book map is kept.
     */
    override fun clearBookState() {
        isPreparing = false
        inactiveBooks.clear()
    }

    /** What the shelf shows of [book]: its reading period is over, its files are on the device, or neither. */
    override fun getBookPrice(book: Book2): Double = book.priceBaht

    override fun getBookState(book: Book2): BookState {
        // Counts loaded files first when no count exists. An expired book counts as expired even
        // if its files are on the device.
        if (book.loadedFileCount < 0) {
            book.updateLoadedFileCount()
        }
        return when {
            isBorrowExpired(book) -> BookState.EXPIRED
            book.loadedFileCount > 0 -> BookState.DOWNLOADED
            else -> BookState.NOT_DOWNLOADED
        }
    }

    /** Gives a book new to the shelf the listening position this device kept for it, for an audio book. */
    fun getReadingProgress(book: Book2?) {
        // Only an audio book of the current user is changed; others are left as they are.
        val user = userManager.currentUser ?: return
        if (book != null && book.contentType == ContentType.AUDIO) {
            loadAudioProgress(book, user)
        }
    }

    /** Ends the database part of a sync: tells whether it added books. */
    fun finishSync(addedBooks: List<Book2>) {
        // Posts the current state again with the added-books flag. Ids removed in the sync are
        // always reported as false here.
        syncTask = null
        AppEventBus.post(SyncStateChangedEvent(syncState, addedBooks.isNotEmpty(), false, inactiveBooks.isNotEmpty()))
    }
}
