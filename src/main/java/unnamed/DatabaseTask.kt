package unnamed

import android.database.sqlite.SQLiteDatabase

/**
 * The book manager's open, close and run forms for the app's database.
 */
object DatabaseTask {

    fun openDatabase(): SQLiteDatabase? = DatabaseHelper.getInstance().openDatabase()

    fun closeDatabase() = DatabaseHelper.getInstance().close()

    fun runInDatabase(block: (SQLiteDatabase) -> Unit) = DatabaseUtil.execute(null, block)
}
