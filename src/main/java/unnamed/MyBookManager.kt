package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.belroto.meb.dataaccess.webservice.model.BookMapper
import com.belroto.meb.dataaccess.webservice.mybook.model.SyncBookData
import org.json.JSONException
import java.io.File
import java.util.Calendar
import java.util.Collections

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

    suspend fun run() {
        // Early exit: with nothing added, removed or deleted, only onFinish runs. The database is
        // not opened and the stored mybooks version is left unchanged.
        AppLog.info("SyncingBook", "updateMyBookWithIncrementalSyncResponse start isSyncingBook ${manager.isSyncing()}")
        if (syncedBooks.isEmpty() && removedIds.isEmpty() && deletedIds.isEmpty()) {
            CoroutineLauncher.launch(AppScope) { onFinish() }
            return
        }
        // Opening the writable database can throw SQLiteException. In that case onError runs and
        // onFinish and finishSync are never called.
        val db: SQLiteDatabase? = try {
            DatabaseHelper.getInstance().writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            CoroutineLauncher.launch(AppScope) { onError() }
            return
        }

        val userName = manager.getUserManager().currentUser?.userName ?: ""
        val addedBooks: MutableList<Book2> = mutableListOf<Book2>()
        if (db != null) {
            try {

                if (!syncedBooks.isEmpty()) {
                    // Synced books are written in batches of 256 per transaction. At i == 0 the
                    // empty transaction just opened is committed at once and progress (0, 256) is
                    // reported. After that each batch commits at i = 256, 512 and so on. Batches
                    // already committed stay written even if a later step throws.
                    db.beginTransaction()
                    val mod = 256
                    var i = 0
                    for (item in syncedBooks) {
                        // commit in batches
                        if (i % mod == 0) {
                            db.setTransactionSuccessful()
                            db.endTransaction()
                            val index = i
                            // The second argument is the batch size, not the total count. Index is
                            // copied to a val so the launched lambda reports the value at this
                            // point.
                            CoroutineLauncher.launch(AppScope) { onProgress(index, mod) }
                            db.beginTransaction()
                        }

                        val sb = item
                        val newBook = BookMapper.mapToBook(sb)
                        // A book that appears in the synced list is taken out of removedIds, so
                        // the removal step below neither expires nor deletes it.
                        removedIds.remove(newBook.bookId)
                        val thumbnailPath = newBook.thumbnailPath
                        // Only a real path is cached. Null, the literal text "null" and an empty
                        // string are skipped.
                        if (thumbnailPath != null && "null" != thumbnailPath && thumbnailPath.isNotEmpty()) {
                            manager.bookMap[newBook.bookId] = thumbnailPath
                        }
                        // This key is built from user name, book id, expiry date and sample flag.
                        // A stored key that differs means one of these changed, and the row must
                        // be rewritten.
                        val bv = ValidationKeyGenerator.generate(manager.getUserManager().currentUser?.userName, newBook.bookId, newBook.borrowExpiredDate, newBook.isSampleInt)
                        var currentBook = manager.getBook(newBook.bookId)
                        var bookFileHasUpdate = false

                        // A book not known locally gets default local state here. It is only
                        // collected into addedBooks. The INSERT runs in a separate transaction
                        // after all synced books are processed.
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

                            manager.getReadingProgress(currentBook)
                            CoroutineLauncher.launch(AppScope) { currentBook?.insertBookDetails(db, userName, addedBooks) }

                            addedBooks.add(currentBook)
                        } else {
                            // The row is already due for rewriting when the stored key or expiry
                            // is missing, or the key no longer matches.
                            var updateDBBook = currentBook.validThroughValidation == null || currentBook.borrowExpiredDate == null || currentBook.validThroughValidation != bv
                            var deleteAlterBookFile = false
                            var bookConfigHasUpdate = false
                            var seriesHasUpdate = false
                            var thumbnailHasUpdate = false
                            var thumbnailEditionHasUpdate = false

                            // update book
                            val newBookEdition = newBook.bookEdition
                            val oldBookEdition = currentBook.bookEdition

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

                            if (newBook.isSample != currentBook.isSample) {
                                // convert sample -> full or full -> sample

                                // if invert set the new currentPageNo
                                if (newBook.isInvertReadDirection) {
                                    // With inverted reading direction, the page index shifts by
                                    // the change in page count. For example, page 10 of a 20-page
                                    // sample becomes page 10 + 200 - 20 = 190 in the 200-page full
                                    // book.
                                    currentPage = currentPage + newBook.pageCount - currentBook.pageCount
                                }

                                bookFileHasUpdate = true
                                updateDBBook = true
                                bookConfigHasUpdate = true
                                bookIsActive = true
                            }

                            if (newBook.seriesId != currentBook.seriesId || newBook.seriesIssueId != currentBook.seriesIssueId) {
                                seriesHasUpdate = true
                                updateDBBook = true
                            }

                            if (newBook.thumbnailPath != null && newBook.thumbnailPath != currentBook.thumbnailPath) {
                                thumbnailHasUpdate = true
                                updateDBBook = true
                            }

                            if (newBook.thumbnailEdition != currentBook.thumbnailEdition) {
                                thumbnailEditionHasUpdate = true
                                updateDBBook = true
                            }

                            // Even with no flagged change, the row is rewritten when other data
                            // differs. It is also rewritten when both stored file sizes are 0.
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

                            // Removes the downloaded folder and refreshes the loaded-file count,
                            // so the book must be downloaded again.
                            if (bookFileHasUpdate || deleteAlterBookFile) {
                                AppLog.debug("Sync ${currentBook.bookName} bookFileHasUpdate $bookFileHasUpdate deleteAlterBookFile $deleteAlterBookFile")
                                val bookDir: File = manager.getBookFile(userName, newBook.bookId)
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

                                BookFileDeletedEvent(listOf(newBook.bookId))
                            }

                            // Placeholders 1–35 bind to the first 35 entries of dbParam in the
                            // numbered order. The optional "?" fragments appended below bind next,
                            // in the order they are added: alter_file_type, thumbnail path,
                            // thumbnail edition, allow_capture_code. The user name and book id for
                            // WHERE come last. Adding a "?" without an extraParams entry at the
                            // same position shifts every later value.
                            if (updateDBBook) {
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

                                // currentBook still holds the stored values here, because
                                // updateWithBookData runs only after the query is built. A
                                // file-type change therefore resets current page, chapter and
                                // bookmark.
                                if (newBook.fileType != currentBook.fileType) {
                                    // change fileType reset readingProgress
                                    updateQuery += ", current_page = 0, current_chapter = 0, bookmark = NULL"
                                }

                                // A new book file needs new keys. Both stored keys are cleared in
                                // the row and on the in-memory book.
                                if (bookFileHasUpdate) {
                                    updateQuery += ", enc_optkey = NULL, alter_enc_optkey = NULL"
                                    currentBook.encodedOptKey = null
                                    currentBook.encodedOptKeyAlter = null
                                }
                                if (newBook.isAlterAvailable) {
                                    // Alter numbers and usingAlter are written directly into the
                                    // SQL text. Only alter_file_type is bound, which adds one
                                    // entry to extraParams.
                                    updateQuery += ", alter_is_available = 1, alter_file_type = ?" + ", alter_book_file_size = ${newBook.alterBookFileSize}" + ", alter_sample_file_size = ${newBook.alterSampleFileSize}" + ", alter_book_edition = ${newBook.alterBookEdition}" + ", alter_pack_size = ${newBook.alterPackSize}" + ", alter_page_count = ${newBook.alterPageCount}" + ", is_use_alter = $usingAlter"
                                    extraParams.add("${newBook.alterFileType}")
                                } else {
                                    // Without an alter file, every alter column is set to -1, and
                                    // the file type is set to NULL.
                                    updateQuery += ", alter_is_available = 0, alter_file_type = NULL" + ", alter_book_file_size = -1, alter_sample_file_size = -1, alter_book_edition = -1, alter_pack_size = -1, alter_page_count = -1, is_use_alter = -1"
                                }

                                // The cached table of contents is dropped when its version
                                // changes.
                                if (newBook.tocversion != currentBook.tocversion) {
                                    updateQuery += ", toc = NULL"
                                }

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
                                // Every comparison against the stored values must happen before
                                // this line. From here on, currentBook carries the server data,
                                // and the computed flags and key are applied on top of it.
                                BookMapper.updateWithBookData(currentBook, sb)
                                currentBook.hasNewEdition = bookConfigHasUpdate
                                currentBook.setUsingAlter(usingAlter)
                                currentBook.validThroughValidation = bv

                                // The order must match the numbered columns of the UPDATE above.
                                // Booleans are written as 1/0.
                                val dbParam = arrayOf<Any?>(currentBook.bookEdition, currentBook.bookName, currentBook.author, currentBook.publisherId, currentBook.publisherName, currentBook.categoryId, currentBook.categoryName, currentBook.isSampleInt, currentBook.bookFileSize, currentBook.pageCount, currentBook.sampleFileSize,
                                        currentBook.buyDate, currentBook.packSize, if (bookConfigHasUpdate) 1 else 0, currentBook.fileType, currentBook.isHasStruct, if (bookIsActive) 1 else 0, currentBook.relatedBook, currentBook.relatedScore, currentBook.subsId, currentBook.subsName, currentBook.bookIdOffset, currentBook.readingDirection.type, currentBook.borrowExpiredDate,
                                        currentBook.validThroughValidation, currentBook.tocversion, currentBook.seriesId,
                                        currentBook.seriesName, currentBook.seriesIssueId, currentBook.pdfPageStartOffset, currentBook.pdfPageEndOffset, currentBook.parentPackageBookId, currentBook.expireType, currentBook.audioChapterList, currentBook.chapterCountEpub) + extraParams + arrayOf<Any?>(userName, currentBook.bookId)

                                db.execSQL(updateQuery, dbParam)
                                // Copied to a val because currentBook is a var. This ensures the
                                // launched coroutine receives this book.
                                val updatedBook: Book2 = currentBook
                                CoroutineLauncher.launch(AppScope) { updatedBook.updateBookDetails(db, userName, addedBooks) }
                            }

                            if (seriesHasUpdate) {
                                val seriesBook: Book2 = currentBook
                                CoroutineLauncher.launch(AppScope) { seriesBook.updateThumbnail(db, userName, addedBooks) }
                            }
                        }

                        // Runs for every synced book, both new and existing.
                        manager.syncBookPosition(currentBook, item)
                        val query = "SELECT * FROM wishlist WHERE user_name = " + "? AND book_id = ?"
                        // Only for this publisher code: owning a full (non-sample) book removes it
                        // from the wishlist. The cursor is closed on both paths before the DELETE.
                        if ("NIP" == AppConfig.PUBLISHER_CODE && !currentBook.isSample) {
                            val dbParam = arrayOf(userName, "" + currentBook.bookId)
                            val c: Cursor
                            c = db.rawQuery(query, dbParam)
                            if (c.moveToFirst()) {
                                c.close()
                                val updateQuery = "DELETE FROM wishlist WHERE user_name" + " = ? AND book_id = ?"
                                val deleteParam = arrayOf<Any>(userName, currentBook.bookId)
                                db.execSQL(updateQuery, deleteParam)
                            } else {
                                c.close()
                            }
                        }

                        i++
                    }
                    // Commits the final batch, which holds fewer than 256 books.
                    db.setTransactionSuccessful()
                    db.endTransaction()
                }
                if (!addedBooks.isEmpty()) {
                    // Books are sorted with BookComparator and then inserted from the last element
                    // to the first.
                    Collections.sort(addedBooks, BookComparator())
                    db.beginTransaction()
                    var i: Int = addedBooks.size - 1
                    while (i >= 0) {
                        val book = addedBooks[i]
                        // Unless KEEP_LOCAL_BUY_DATE is set, the local buy date becomes the time
                        // of this sync.
                        if (!AppConfig.KEEP_LOCAL_BUY_DATE) {
                            val calendar = Calendar.getInstance()
                            book.localBuyDate = DateUtil.format(calendar.time)
                        }
                        // 51 columns and 51 placeholders. dbParam must list values in exactly this
                        // column order.
                        val query = "INSERT INTO mybooks (user_name,book_id,book_edition,book_name,author,publisher_id,publisher_name,category_id,category_name,is_sample,book_filesize,page_count,sample_filesize,buy_date,local_buy_date,pack_size,file_type,has_struct,related_book,related_score,subs_id,subs_name,book_id_offset,invert_read_direction,current_page,valid_through_date,valid_through_validation,book_thumbnail_path,book_thumbnail_edition,alter_is_available,is_use_alter,alter_file_type,alter_book_file_size,alter_sample_file_size,alter_book_edition,alter_pack_size,alter_page_count,toc_ver,series_id,series_name,series_issue_id,allow_capture_code,pdf_start,pdf_end,parent_package_book_id,expire_type,audio_chapter_list, epub_chapter_count,current_chapter,last_open_date,last_open_date_alter) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                        val dbParam = arrayOf<Any?>(userName, book.bookId, book.bookEdition, book.bookName, book.author, book.publisherId, book.publisherName, book.categoryId, book.categoryName, book.isSample, book.bookFileSize, book.pageCount, book.sampleFileSize,
                                book.buyDate, book.localBuyDate,
                                book.packSize, book.fileType, book.isHasStruct, book.relatedBook, book.relatedScore, book.subsId, book.subsName, book.bookIdOffset, book.readingDirection.type, book.currentPage, book.borrowExpiredDate, book.validThroughValidation, if (book.thumbnailPath != null) book.thumbnailPath else "", book.thumbnailEdition, if (book.isAlterAvailable) 1 else 0, book.isUsingAlter(), book.alterFileType, book.alterBookFileSize, book.alterSampleFileSize, book.alterBookEdition, book.alterPackSize, book.alterPageCount, book.tocversion, book.seriesId, book.seriesName, book.seriesIssueId, book.allowCaptureCode, book.pdfPageStartOffset, book.pdfPageEndOffset, book.parentPackageBookId, book.expireType, book.audioChapterList, book.chapterCountEpub, book.currentChapterEpub, book.lastOpenDate, book.lastOpenDateAlter)
                        db.execSQL(query, dbParam)
                        i--
                    }
                    db.setTransactionSuccessful()
                    db.endTransaction()
                }

                // This is checked after synced books have been taken out of removedIds, so the
                // step is skipped when every removed id came back in the sync.
                if (!removedIds.isEmpty()) {
                    db.beginTransaction()
                    // In library apps, a removed book is kept but expired. Its expiry is set to
                    // the epoch, and its key is rebuilt to match so the row stays consistent.
                    if (AppConfig.APP_TYPE.contains("library")) {
                        for (i in removedIds) {
                            val bookId = i.toInt()
                            val book = manager.getBook(bookId)
                            if (book != null) {
                                val isSample = if (book.isSample) 1 else 0
                                val bv = manager.buildBookKey(bookId, "1970-01-01 00:00:00", isSample)
                                book.borrowExpiredDate = "1970-01-01 00:00:00"
                                book.validThroughValidation = bv
                                db.execSQL("UPDATE mybooks SET valid_through_date = ?, valid_through_validation = ?" + " WHERE user_name = ? AND book_id = ?", arrayOf<Any?>("1970-01-01 00:00:00", bv, userName, bookId))
                            }
                        }
                    } else {
                        // Ids are converted with toInt, so the IN list written into the SQL holds
                        // only integers. The list is never empty here, because this branch runs
                        // only for a non-empty list.
                        var more = false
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
                                CoroutineLauncher.launch(AppScope) { book.deleteLibraryBook(bookId, db, userName, addedBooks) }
                                manager.downloadBookSync(bookId)
                            }
                        }
                        db.execSQL("DELETE FROM mybooks WHERE user_name = ? and book_id IN (" + ids + ")", arrayOf<Any>(userName))
                    }

                    db.setTransactionSuccessful()
                    db.endTransaction()
                }

                if (!deletedIds.isEmpty()) {
                    db.beginTransaction()
                    var more = false
                    val ids = StringBuilder()
                    for (id in deletedIds) {
                        // A non-numeric id throws NumberFormatException. The JSONException handler
                        // does not catch it, but the finally block still closes the database.
                        val bookId = id.toInt()
                        if (more) {
                            ids.append(",")
                        } else {
                            more = true
                        }
                        ids.append(bookId)
                        val book = manager.getBook(bookId)
                        if (book != null) {
                            CoroutineLauncher.launch(AppScope) { book.deleteBook(bookId, db, userName, addedBooks) }
                            manager.downloadBookSync(bookId)
                        }
                    }
                    val sql = "DELETE FROM mybooks WHERE user_name = ? and book_id IN ($ids)"
                    db.execSQL(sql, arrayOf<Any>(userName))
                    db.setTransactionSuccessful()
                    db.endTransaction()
                }

                // The stored version advances only after every step above completed without an
                // exception.
                db.execSQL("UPDATE users SET mybooks_version = ? WHERE user_name = ?;", arrayOf<Any>(mybooksVersion.toInt(), userName))

                val currentUser = manager.getUserManager().currentUser
                currentUser?.let {
                    it.mybooksVersion = mybooksVersion.toInt()
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                // Runs on success and on any exception, so the helper is closed after the writes
                // above.
                DatabaseHelper.getInstance().close()
            }
        }

        // Runs whenever the database opened. It also runs after a JSONException, with whatever
        // books were collected by then.
        CoroutineLauncher.launch(AppScope) { manager.finishSync(addedBooks) }
        AppLog.info("SyncingBook", "updateMyBookWithIncrementalSyncResponse finish isSyncingBook ${manager.isSyncing()}")
    }
}
