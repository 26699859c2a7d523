package unnamed

import android.os.Looper
import com.sun.net.httpserver.HttpsServer
import org.robolectric.Shadows.shadowOf
import storeserver.StoreServer
import javax.net.ssl.HttpsURLConnection

/** Points the app at the running stand-in [server] and trusts its certificate. */
fun pointAtStore(server: HttpsServer): HttpsServer {
    HttpsURLConnection.setDefaultSSLSocketFactory(StoreServer.sslContext.socketFactory)
    AppConfig.apiHost = "127.0.0.1:${server.address.port}"
    return server
}

/** Starts the stand-in server (unless given one already running), points the app at it and signs in its user "reader". */
fun startStoreSignedIn(storeServer: StoreServer = StoreServer(), server: HttpsServer = storeServer.start()): HttpsServer {
    pointAtStore(server)
    DatabaseUtil.write {
        execSQL("INSERT INTO users (user_name, user_id, token, is_current) VALUES ('reader', 7, 'reader-token', 1)")
    }
    return server
}

/** Runs the main looper until [done] holds, for ten seconds at most. */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Syncs the locator's book manager with the server from scratch, and waits for it. */
fun syncShelf() {
    var done = false
    getMyBookManager().syncMyBooks(true) { done = true }
    awaitMain { done }
}
