/*
 * Invokes CacheClearContinuation for a follow request on id 42. It checks that the continuation is
 * resumed with FollowResult(false), that 42 is removed from the manager's pending ids, and that
 * one FollowStateChangedEvent is posted through EventDispatcher.
 */
package unnamed

import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class CacheClearContinuationTest {

    class Listener {
        var events = 0

        @Subscribe
        fun onChanged(event: FollowStateChangedEvent) {
            events++
        }
    }

    @Test
    fun resumesWithFalseClearsPendingIdAndPostsEvent() {
        val manager = FollowManager(UserManager())
        manager.pendingIds.add(42)
        var resumed: Result<Any?>? = null
        val listener = Listener()
        EventDispatcher.register(listener)
        CacheClearContinuation(Continuation(EmptyCoroutineContext) { resumed = it },
            FollowManager.FollowRequest(manager, 42)).invoke()
        // Unregistered before the asserts so that no later event reaches this listener.
        EventDispatcher.unregister(listener)
        assertEquals(FollowResult(false), resumed!!.getOrNull())
        assertTrue(manager.pendingIds.isEmpty())
        assertEquals(1, listener.events)
    }
}
