package unnamed

import android.database.sqlite.SQLiteDatabase

/**
 * Runs a piece of work on the app's database.
 */
object DatabaseUtil {

    /**
     * Runs [block] on [database], or on the app's database when none is given, and returns its result.
     */
    @JvmStatic
    fun <T> execute(database: SQLiteDatabase?, block: (SQLiteDatabase) -> T): T =
            block(database ?: DatabaseHelper.getInstance().writableDatabase)

    fun <T> read(block: SQLiteDatabase.() -> T): T = execute(null, block)

    fun write(block: SQLiteDatabase.() -> Unit) = execute(null, block)
}
