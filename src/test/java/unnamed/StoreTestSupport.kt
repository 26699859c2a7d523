package unnamed

import android.os.Looper
import com.belroto.meb.MainActivity
import com.sun.net.httpserver.HttpsServer
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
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

/**
 * For a test class's `@BeforeClass`: starts the stand-in server on [storeServer]'s data, points the
 * app at it and names its user "reader" in the setting that the sign-in stand-in reads when the
 * app starts. The JDK's TLS classes load here, before Robolectric puts Conscrypt first among the
 * security providers for the test (they fail to load under it).
 */
fun startStoreForTheApp(storeServer: StoreServer = StoreServer()): HttpsServer {
    System.setProperty("meb.signIn", "reader,7,reader-token")
    StoreServer.sslContext.createSSLEngine()
    return pointAtStore(storeServer.start())
}

/** For `@AfterClass`: stops [server] and drops the sign-in setting. */
fun stopStoreForTheApp(server: HttpsServer) {
    server.stop(0)
    System.clearProperty("meb.signIn")
}

/**
 * Counts the ends of the book manager's syncs that updated books, as the app's event bus tells them
 * (an Idle after Updating: the sync's task reports the state it finds, Idle too, before the books are updated).
 */
class SyncEnds {
    @Volatile
    var count = 0
    private var updating = false

    @Subscribe
    fun onSyncStateChanged(event: SyncStateChangedEvent) {
        if (event.state is SyncState.Updating) updating = true else if (event.state == SyncState.Idle && updating) count++
    }
}

/** Starts the app's launcher activity as a user does, and waits until the start's sync has ended. */
fun startMainActivity(): MainActivity {
    val ends = SyncEnds().also { EventBusRegistrar.register(it) }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    awaitMain { ends.count > 0 }
    EventBusRegistrar.unregister(ends)
    return activity
}

/**
 * For `@After` in a class of several tests of the started app: the next start is a new process,
 * whose book manager reads its list and the user's shelf version anew (the locator's managers
 * outlive a test here, its database does not).
 */
fun forgetTheProcess() = getMyBookManager().run { resetBookMap(); clearNewCountForUser() }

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
