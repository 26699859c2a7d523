package com.belroto.meb

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storeserver.StoreServer
import unnamed.pointAtStore
import unnamed.awaitMain
import unnamed.syncShelf

/**
 * The start: the launcher activity under Robolectric against the stand-in server, signed in by the
 * sign-in stand-in. It also prints what the tab named by the setting "meb.tab" shows (store, buffet,
 * shelf or scan; store when unset): README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun signInSetting() {
            System.setProperty("meb.signIn", "reader,7,reader-token")
        }

        @AfterClass
        @JvmStatic
        fun dropSignInSetting() {
            System.clearProperty("meb.signIn")
        }
    }

    private val server = StoreServer().start()

    @Before
    fun pointAtTheServer() {
        pointAtStore(server)
    }

    @After
    fun stop() = server.stop(0)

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

        syncShelf()
        activity.findViewById<View>(R.id.tab_shelf).performClick()
        awaitMain { "Voices of the Coast" in texts(screen) }
        assertTrue(texts(screen).toString(), "Voices of the Coast" in texts(screen))

        val tab = listOf("store", "buffet", "shelf", "scan").indexOf(System.getProperty("meb.tab") ?: "store")
        activity.findViewById<View>(MainActivity.TABS[maxOf(tab, 0)].first).performClick()
        awaitMain { texts(screen).size > 3 }
        println("---- ${System.getProperty("meb.tab") ?: "store"} tab ----\n" + texts(screen).joinToString("\n"))
    }
}
