/*
 * Checks the app's shared groundwork under Robolectric. A row marked is_current in the users table
 * becomes UserManager's current user. An event reaches its handler only while the handler is
 * registered, even when it is posted through a different bus object. Fifty coroutines on
 * SingleThreadDispatcher run on one thread, in launch order.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    class Received(val text: String)

    /**
     * Each Received event handed to onReceived adds its text, so texts shows which posts arrived
     * and in what order.
     */
    class Listener {
        val texts = mutableListOf<String>()

        @Subscribe
        fun onReceived(event: Received) {
            texts.add(event.text)
        }
    }

    @Test
    fun userWrittenToTheSchemaIsTheCurrentUser() {
        val userManager = UserManagerFactory.invoke()
        // The null before the insert shows that the current user comes from the row written below
        // and not from earlier state.
        assertNull(userManager.currentUser)
        DatabaseUtil.write {
            execSQL("INSERT INTO users (user_name, user_id, token, is_current) VALUES (?, ?, ?, 1)", arrayOf<Any>("reader", 7, "t0k"))
        }
        val user = userManager.currentUser!!
        assertEquals(listOf("reader", 7, "t0k"), listOf(user.username, user.userId, user.token))
    }

    @Test
    fun postedEventReachesItsHandlerUntilUnregistered() {
        val listener = Listener()
        EventDispatcher.register(listener)
        AppEventBus.post(Received("first"))
        EventDispatcher.unregister(listener)
        // This post goes through a third name after unregistering. Only "first" is expected, so
        // all three names must reach one bus.
        EventBusRegistrar.post(Received("second"))
        assertEquals(listOf("first"), listener.texts)
    }

    @Test
    fun singleThreadDispatcherRunsTasksInSubmissionOrder() = runBlocking {
        // These lists are synchronized because the tasks add to them from the dispatcher's thread
        // while the test reads them here.
        val order = Collections.synchronizedList(mutableListOf<Int>())
        val threads = Collections.synchronizedSet(mutableSetOf<Thread>())
        val jobs: List<Job> = (0 until 50).map { index ->
            CoroutineLauncher.launch(SingleThreadDispatcher.dispatcher) {
                threads.add(Thread.currentThread())
                order.add(index)
            }
        }
        jobs.joinAll()
        assertEquals((0 until 50).toList(), order)
        // One distinct thread across all fifty tasks, together with the 0 to 49 order, means the
        // tasks ran one after another.
        assertEquals(1, threads.size)
    }
}
