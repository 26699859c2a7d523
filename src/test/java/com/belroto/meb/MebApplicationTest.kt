/*
 * Checks that a new start of the application restores the signed-in user's saved download queue
 * and cart, both written straight into the database before onCreate runs again. The companion
 * starts the store's HTTPS server before the class and stops it after, so the queued book 102 has
 * a server to download from.
 */
package com.belroto.meb

import com.sun.net.httpserver.HttpsServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BookDownloader
import unnamed.DatabaseUtil
import unnamed.awaitMain
import unnamed.getMyBookManager
import unnamed.getShoppingCart
import unnamed.startMainActivity
import unnamed.startStoreForTheApp
import unnamed.stopStoreForTheApp
import java.io.File

/**
 * What the app's start restores for the signed-in user. One test in its own class: the start it
 * runs again goes on past the test.
 */
@RunWith(RobolectricTestRunner::class)
class MebApplicationTest {

    companion object {
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            server = startStoreForTheApp()
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() = stopStoreForTheApp(server)
    }

    @Test
    fun aSavedDownloadQueueAndCartComeBackWhenTheAppStarts() {
        val activity = startMainActivity()
        DatabaseUtil.write {
            execSQL("UPDATE users SET download_book_queue = ? WHERE user_name = ?", arrayOf("102", "reader"))
            execSQL("INSERT INTO mycart (user_name, book_id, book_name, price_baht) VALUES (?, ?, ?, ?)", arrayOf<Any>("reader", 201, "Glass Orchard", 100.0))
        }
        // onCreate is called by hand only after the rows exist, so the start it repeats reads the
        // queue and cart written above.
        activity.application.onCreate()
        val file = File(BookDownloader.filePath(getMyBookManager().getBook(102)!!, "mpub"))
        // awaitMain keeps running main-thread work until the file reaches its full 1024000 bytes;
        // the assert after it reports the size if that never happens.
        awaitMain { file.length() == 1024000L }
        assertEquals(1024000L, file.length())
        assertEquals(listOf(201), getShoppingCart().items.map { it.bookId })
        // The cart row remains exactly once: loading it into memory neither removed nor copied it.
        assertEquals(1, DatabaseUtil.read { rawQuery("SELECT 1 FROM mycart WHERE user_name = 'reader'", null).use { it.count } })
    }
}
