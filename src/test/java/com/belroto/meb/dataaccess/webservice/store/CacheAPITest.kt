/*
 * Calls CacheAPI.userGetCacheArticle against a StoreServer started for each test instance and
 * checks its three outcomes. Success gives the data, a refused token gives the server's code and
 * description, and a port with nothing listening gives the exception. Before each test the app is
 * pointed at that server, and fetch turns the callback pair into one returned value.
 */
package com.belroto.meb.dataaccess.webservice.store

import android.os.Looper
import com.belroto.meb.asynctask.webservice.APIConnector
import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetCacheArticleData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storeserver.StoreServer
import unnamed.pointAtStore
import unnamed.AppConfig
import unnamed.ArticleSpecies
import unnamed.CacheCondition
import unnamed.PageSize
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CacheAPITest {

    private val server = StoreServer().start()

    @Before
    fun pointAtTheServer() {
        pointAtStore(server)
    }

    @After
    fun stopTheServer() = server.stop(0)

    /** Asks for page 2 of two new reviews a page; returns the data or (code, description, exception). */
    private fun fetch(token: String): Any {
        // Whichever callback runs sets outcome. The loop sleeps and idles the main looper until
        // then, for at most ten seconds, after which outcome!! throws.
        var outcome: Any? = null
        CacheAPI.userGetCacheArticle(
            "store", CacheValue.empty(), CacheCondition.NEW, ArticleSpecies.REVIEW, 2, 2, PageSize.SMALL, token,
            onFail = { code, description, e -> outcome = Triple(code, description, e) },
            onSuccess = { outcome = it }
        )
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return outcome!!
    }

    @Test
    fun getsThePageOfArticlesOfTheSpeciesAndCondition() {
        val data = fetch("reader-token") as UserGetCacheArticleData
        // count is the total of 4 reviews, while the list holds only page 2's two articles, ids 5
        // and 6.
        assertEquals(4, data.count)
        assertEquals(listOf(5, 6), data.article_list!!.map { it.article_id })
    }

    @Test
    fun unknownTokenFailsWithTheServersCodeAndDescription() {
        // The server's 401 and its description are passed on with no exception.
        assertEquals(Triple(401, "Invalid token", null), fetch("nobody"))
    }

    @Test
    fun failedConnectionFailsWithTheException() {
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there,
        // so the connection is refused.
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        AppConfig.apiHost = "127.0.0.1:$closedPort"
        // Overrides, for this test only, the address that pointAtTheServer set.
        val (code, _, e) = fetch("reader-token") as Triple<*, *, *>
        assertEquals(APIConnector.CALL_FAILED, code)
        assertTrue(e is ConnectException)
    }
}
