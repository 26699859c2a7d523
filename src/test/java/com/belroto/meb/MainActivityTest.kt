/*
 * Runs four Robolectric tests of MainActivity against one StoreServer, which is started over HTTPS
 * before the first test and stopped after the last. forgetTheProcess runs after each test. Each
 * test drives the screen by clicking tab views and then reads it back through texts(). It uses
 * awaitMain to wait for an expected title before asserting. Two tests change store.data while
 * holding store's monitor, so the server answers with the changed catalogue or shelf.
 */
package com.belroto.meb

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storeserver.StoreServer
import unnamed.AppConfig
import unnamed.awaitMain
import unnamed.MyShelfFragment
import unnamed.forgetTheProcess
import unnamed.getMyBookManager
import unnamed.startMainActivity
import unnamed.startStoreForTheApp
import unnamed.stopStoreForTheApp

/**
 * The start: the launcher activity under Robolectric against the stand-in server, signed in by the
 * sign-in stand-in; the app syncs the user's books at start. It also prints what the tab named by
 * the setting "meb.tab" shows (store, buffet, shelf or scan; store when unset): README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * One server serves every test of the class. store is kept so that tests can edit its data
     * while the server runs.
     */
    companion object {
        private val store = StoreServer()
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            server = startStoreForTheApp(store)
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() = stopStoreForTheApp(server)
    }

    @After
    fun newProcessNext() = forgetTheProcess()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Collects the non-blank texts of every visible TextView under view, depth first in child
     * order; a view that isn't visible drops its whole subtree. For example, a visible layout
     * holding a TextView "A", a blank TextView and a gone TextView "B" gives [A].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startsOnTheStoreTabAndMyShelfShowsTheSyncedBooks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.findViewById<View>(R.id.main_container)
        // awaitMain is given the condition to wait for. The assert then checks it again, with
        // every shown text as the failure message.
        awaitMain { "The Quiet Harbour" in texts(screen) }
        assertTrue(texts(screen).toString(), "The Quiet Harbour" in texts(screen))

        activity.findViewById<View>(R.id.tab_buffet).performClick()
        awaitMain { "Moon Academy 1" in texts(screen) }
        assertTrue(texts(screen).toString(), "Moon Academy 1" in texts(screen))

        activity.findViewById<View>(R.id.tab_shelf).performClick()
        awaitMain { "Voices of the Coast" in texts(screen) }
        assertTrue(texts(screen).toString(), "Voices of the Coast" in texts(screen))

        // indexOf gives -1 for a name not in the list, and maxOf turns that into 0. So "scan"
        // clicks TABS[3], and an unset or unknown setting clicks TABS[0].
        val tab = listOf("store", "buffet", "shelf", "scan").indexOf(System.getProperty("meb.tab") ?: "store")
        activity.findViewById<View>(MainActivity.TABS[maxOf(tab, 0)].first).performClick()
        // More than three texts is taken as the tab having loaded before its texts are printed.
        awaitMain { texts(screen).size > 3 }
        println("---- ${System.getProperty("meb.tab") ?: "store"} tab ----\n" + texts(screen).joinToString("\n"))
    }

    @Test
    fun theScannerTabHearsTheAnswerToItsCameraPermissionRequest() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_scan).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // The tab must ask for the camera with request code 203; the same code is used to answer
        // below.
        assertEquals(203, asked.requestCode)

        // The first answer is a refusal, which must show the toast. Then the permission is granted
        // in the shadow before the granted answer, so the single ScannerFragment must end up with
        // a camera.
        activity.onRequestPermissionsResult(203, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Need Camera permission.", ShadowToast.getTextOfLatestToast())

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(203, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotNull(activity.supportFragmentManager.fragments.filterIsInstance<ScannerFragment>().single().camera)
    }

    @Test
    fun leavingTheScannerTabWhileItsSearchOrCoversLoadDropsTheirAnswers() {
        // Adds twenty books, ids 3000 to 3019, that all share one ISBN. This is done while holding
        // store's monitor because the running server reads the same data.
        synchronized(store) {
            val books = store.data.getAsJsonObject("store").getAsJsonArray("books")
            repeat(20) {
                books.add(JsonObject().apply {
                    addProperty("book_id", 3000 + it)
                    addProperty("book_name", "Tide $it")
                    addProperty("isbn", "978-0-00-000003-3")
                    add("conditions", JsonArray())
                })
            }
        }
        // Points the app's storage into the temporary folder, which the rule deletes after the
        // test.
        AppConfig.storagePath = folder.root.path + "/"
        val activity = startMainActivity()
        val screen = activity.findViewById<View>(R.id.main_container)
        // The first time the tab is left before the search answers, the second while the covers load.
        for (searched in listOf(false, true)) {
            activity.findViewById<View>(R.id.tab_scan).performClick()
            val scanner = activity.supportFragmentManager.fragments.filterIsInstance<ScannerFragment>().single()
            // The typed text is the shared ISBN above without its hyphens.
            scanner.binding.searchInput.setText("9780000000033")
            scanner.binding.searchButton.performClick()
            if (searched) awaitMain { "Tide 0" in texts(screen) }
            // Each pass ends back on the store tab. The final check, that the store's title is
            // still shown, comes after the second pass.
            activity.findViewById<View>(R.id.tab_store).performClick()
            awaitMain { "The Quiet Harbour" in texts(screen) }
        }
        assertTrue(texts(screen).toString(), "The Quiet Harbour" in texts(screen))
    }

    @Test
    fun anOpenShelfRedrawsWhenASyncEnds() {
        val activity = startMainActivity()
        activity.findViewById<View>(R.id.tab_shelf).performClick()
        val shelf = activity.supportFragmentManager.fragments.filterIsInstance<MyShelfFragment>().single()
        // The book ids the shelf's view model holds now, or empty while it holds none.
        val shown = { shelf.getBookViewModel().getBooks().value.orEmpty().map { it.bookId } }
        awaitMain { 101 in shown() }
        // Takes book 101 off the first entry of the server's shelf data, sets that entry's version
        // to 4 and lists 101 as deleted at version 4.
        synchronized(store) {
            val books = store.data.getAsJsonArray("mybooks")[0].asJsonObject
            books.getAsJsonArray("books").removeAll { it.asJsonObject["book_id"].asInt == 101 }
            books.addProperty("version", 4)
            books.getAsJsonArray("deleted").add(JsonObject().apply { addProperty("book_id", 101); addProperty("version", 4) })
        }
        // The sync is started by hand with an empty callback, so the shelf must redraw on its own;
        // the test only watches its view model.
        getMyBookManager().syncMyBooks(false) {}
        awaitMain { 101 !in shown() }
        assertFalse(shown().toString(), 101 in shown())
        // Book 102 must remain, so the sync removed just the deleted book rather than emptying the
        // shelf.
        assertTrue(102 in shown())
    }
}
