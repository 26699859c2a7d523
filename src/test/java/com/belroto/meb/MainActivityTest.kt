package com.belroto.meb

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpsServer
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.awaitMain
import unnamed.startStoreForTheApp

/**
 * The start: the launcher activity under Robolectric against the stand-in server, signed in by the
 * sign-in stand-in; the app syncs the user's books at start. It also prints what the tab named by
 * the setting "meb.tab" shows (store, buffet, shelf or scan; store when unset): README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        private lateinit var server: HttpsServer

        @BeforeClass
        @JvmStatic
        fun startTheServer() {
            server = startStoreForTheApp()
        }

        @AfterClass
        @JvmStatic
        fun stopTheServer() {
            server.stop(0)
            System.clearProperty("meb.signIn")
        }
    }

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
        awaitMain { "The Quiet Harbour" in texts(screen) }
        assertTrue(texts(screen).toString(), "The Quiet Harbour" in texts(screen))

        activity.findViewById<View>(R.id.tab_buffet).performClick()
        awaitMain { "Moon Academy 1" in texts(screen) }
        assertTrue(texts(screen).toString(), "Moon Academy 1" in texts(screen))

        activity.findViewById<View>(R.id.tab_shelf).performClick()
        awaitMain { "Voices of the Coast" in texts(screen) }
        assertTrue(texts(screen).toString(), "Voices of the Coast" in texts(screen))

        val tab = listOf("store", "buffet", "shelf", "scan").indexOf(System.getProperty("meb.tab") ?: "store")
        activity.findViewById<View>(MainActivity.TABS[maxOf(tab, 0)].first).performClick()
        awaitMain { texts(screen).size > 3 }
        println("---- ${System.getProperty("meb.tab") ?: "store"} tab ----\n" + texts(screen).joinToString("\n"))
    }
}
