/*
 * Keeps one SQLiteOpenHelper for the app's context and counts, for each thread, how many of its
 * opens are still outstanding. getInstance checks the stored helper's context by identity against
 * the app context and builds a new helper when they differ. onCreate builds every table from
 * SCHEMA on a fresh file. openDatabase hands out the writable database and raises the calling
 * thread's count; close lowers it and acts only when it reaches zero. The count lives in a
 * ThreadLocal, so each openDatabase must be matched by one close on the same thread, or that
 * thread's count never returns to zero.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's SQLite database: one helper for the app's context, and the schema of every table the
 * app reads and writes. The database stays open while the app runs, so [close] and [release],
 * which callers pair with their opens, leave it open for the other threads still using it. The close
 * that ends the calling thread's outermost open ends (rolls back) a transaction that the thread left
 * open, so no other thread waits on it; a nested close leaves the outer caller's transaction alone.
 */
class DatabaseHelper private constructor(val context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * The file name given to SQLiteOpenHelper; a different name makes the app open a different
         * database, with none of the existing rows.
         */
        const val DATABASE_NAME = "meb.db"
        /**
         * onCreate runs only when the database file does not exist yet; an existing file with a
         * lower stored version goes through onUpgrade instead, so a table added to SCHEMA does not
         * appear in it through onCreate.
         */
        const val DATABASE_VERSION = 1

        /**
         * One CREATE TABLE statement per entry, run in list order. Most tables put user_name into
         * their primary key, so each user keeps separate rows. mycart and reading_history declare
         * no primary key, so nothing in the schema stops the same book appearing twice there.
         * reading_history stores book_id as TEXT, while the other tables use INTEGER.
         */
        private val SCHEMA = listOf(
                "CREATE TABLE users (user_name TEXT PRIMARY KEY, user_id INTEGER NOT NULL DEFAULT 0," +
                        " token TEXT, is_current INTEGER NOT NULL DEFAULT 0, mybooks_version INTEGER NOT NULL DEFAULT 0," +
                        " download_book_queue TEXT, public_ip_address TEXT, public_ip_capture_datetime TEXT," +
                        " last_sync_datetime BLOB, bundle_type INTEGER NOT NULL DEFAULT -1," +
                        " always_allow_download INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE mybooks (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, book_edition INTEGER DEFAULT 0," +
                        " book_name TEXT, author TEXT, publisher_id INTEGER DEFAULT 0, publisher_name TEXT," +
                        " category_id INTEGER DEFAULT 0, category_name TEXT, is_sample INTEGER DEFAULT 0," +
                        " book_filesize INTEGER DEFAULT 0, page_count INTEGER DEFAULT 0, sample_filesize INTEGER DEFAULT 0," +
                        " buy_date TEXT, local_buy_date TEXT, pack_size INTEGER DEFAULT 0, file_type TEXT," +
                        " has_struct INTEGER DEFAULT 0, related_book TEXT, related_score TEXT, subs_id INTEGER DEFAULT 0," +
                        " subs_name TEXT, book_id_offset INTEGER DEFAULT 0, invert_read_direction INTEGER DEFAULT 0," +
                        " current_page INTEGER DEFAULT 0, current_chapter INTEGER DEFAULT 0, current_page_position TEXT DEFAULT ''," +
                        " valid_through_date TEXT, valid_through_validation TEXT, book_thumbnail_path TEXT," +
                        " book_thumbnail_edition INTEGER DEFAULT 0, thumbnail_id INTEGER DEFAULT 0," +
                        " alter_is_available INTEGER DEFAULT 0, is_use_alter INTEGER DEFAULT 0, alter_file_type TEXT," +
                        " alter_book_file_size INTEGER DEFAULT 0, alter_sample_file_size INTEGER DEFAULT 0," +
                        " alter_book_edition INTEGER DEFAULT 0, alter_pack_size INTEGER DEFAULT 0, alter_page_count INTEGER DEFAULT 0," +
                        " toc TEXT, toc_ver INTEGER DEFAULT 0, series_id INTEGER DEFAULT 0, series_name TEXT," +
                        " series_issue_id INTEGER DEFAULT 0, allow_capture_code INTEGER DEFAULT 0, pdf_start INTEGER DEFAULT 0," +
                        " pdf_end INTEGER DEFAULT 0, parent_package_book_id INTEGER DEFAULT 0, expire_type INTEGER DEFAULT 0," +
                        " audio_chapter_list TEXT, is_active INTEGER DEFAULT 1, epub_chapter_count INTEGER DEFAULT 0," +
                        " enc_book_filename TEXT, loaded_page_count INTEGER DEFAULT 0, enc_page_loaded TEXT," +
                        " enc_optkey TEXT, alter_enc_optkey TEXT, last_open_date TEXT, last_open_date_alter TEXT," +
                        " is_new INTEGER DEFAULT 1, has_new_edition INTEGER DEFAULT 0, download_date TEXT," +
                        " collection_id INTEGER DEFAULT 0, bookmark TEXT, PRIMARY KEY (user_name, book_id))",
                "CREATE TABLE mycart (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, book_name TEXT, author TEXT," +
                        " publisher_name TEXT, category_name TEXT, book_file_size INTEGER DEFAULT 0, book_edition INTEGER DEFAULT 0," +
                        " subs_id INTEGER DEFAULT 0, rating INTEGER DEFAULT 0, price_cover REAL DEFAULT 0, price_baht REAL DEFAULT 0," +
                        " price_dollar REAL DEFAULT 0, has_subs_package INTEGER DEFAULT 0, selected_subs_package INTEGER," +
                        " subs_package TEXT, book_package TEXT, article_code TEXT, book_thumbnail_path TEXT," +
                        " book_thumbnail_edition INTEGER DEFAULT 0, book_buying_price REAL DEFAULT 0," +
                        " book_condition_discount_price REAL DEFAULT 0)",
                "CREATE TABLE wishlist (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, PRIMARY KEY (user_name, book_id))",
                "CREATE TABLE reading_history (user_name TEXT NOT NULL, book_id TEXT NOT NULL, reading_date TEXT)",
                "CREATE TABLE audio_progress (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, chapter_id INTEGER DEFAULT 0," +
                        " current_sec INTEGER DEFAULT 0, last_open_time INTEGER DEFAULT 0, PRIMARY KEY (user_name, book_id))",
                "CREATE TABLE audio_books (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, book_name TEXT," +
                        " is_local INTEGER DEFAULT 0, chapters TEXT, PRIMARY KEY (user_name, book_id))",
                "CREATE TABLE audio_bookmarks (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, chapter_id INTEGER NOT NULL," +
                        " position INTEGER NOT NULL, is_deleted INTEGER DEFAULT 0, PRIMARY KEY (user_name, book_id, chapter_id, position))",
                "CREATE TABLE hidden_books (user_name TEXT NOT NULL, book_id INTEGER NOT NULL, PRIMARY KEY (user_name, book_id))",
                "CREATE TABLE hidden_series (user_name TEXT NOT NULL, series_id INTEGER NOT NULL, PRIMARY KEY (user_name, series_id))",
                "CREATE TABLE collections (user_name TEXT NOT NULL, collection_id INTEGER NOT NULL, name TEXT," +
                        " PRIMARY KEY (user_name, collection_id))",
                "CREATE TABLE collection_books (user_name TEXT NOT NULL, collection_id INTEGER NOT NULL, book_id INTEGER NOT NULL," +
                        " PRIMARY KEY (user_name, collection_id, book_id))"
        )

        @Volatile
        private var instance: DatabaseHelper? = null

        /**
         * The helper of the app's current context; a new context (a new app start) gets a new one.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): DatabaseHelper {
            // The application context, not an activity's, so the helper does not hold on to a
            // screen.
            val context = AppLog.getAppContext()
            // Identity, not equality, decides reuse: with context C1 the first call builds helper
            // A and later calls return A; once the app context is C2, the next call builds B and
            // stores it in place of A.
            return instance?.takeIf { it.context === context } ?: DatabaseHelper(context).also { instance = it }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Any statement that throws stops the remaining ones, and the database is not created.
        SCHEMA.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** How many of the calling thread's [openDatabase] calls are not closed yet. */
    private val opens = ThreadLocal.withInitial { 0 }

    /**
     * The count rises only after getWritableDatabase returns, so an open that throws leaves the
     * count unchanged. Two nested opens on one thread leave it at 2.
     */
    fun openDatabase(): SQLiteDatabase? = writableDatabase.also { opens.set(opens.get() + 1) }

    override fun close() {
        // Floored at 0, so a close with no matching open cannot push the count below zero and
        // upset later pairs.
        opens.set(maxOf(opens.get() - 1, 0))
        // Each level of a nested transaction needs its own endTransaction, so the loop repeats
        // until none is left. Example: count 2, then close gives 1 and nothing ends; the next
        // close gives 0 and ends every level.
        if (opens.get() == 0) while (writableDatabase.inTransaction()) writableDatabase.endTransaction()
    }

    /**
     * Unlike close, this leaves the thread's open count and any transaction untouched.
     */
    fun release() {
    }
}
