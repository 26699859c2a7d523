/*
 * Checks four small concurrency helpers. ConsensusOnce gives two racing proposers the same
 * decision. LockSupportParker wakes a parked thread on unpark. The event loop from createEventLoop
 * runs tasks queued from another thread in order on the thread that calls runUntil. delayToNanos
 * converts milliseconds to nanoseconds and caps the result.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Collections
import java.util.concurrent.CyclicBarrier
import kotlin.concurrent.thread

class ConcurrencyInternalsTest {

    @Test
    fun bothProposersCompleteWithTheFirstDecision() {
        // The barrier holds each propose until both threads have proposed, so both reach the
        // deciding step with a value in hand.
        val bothProposed = CyclicBarrier(2)
        val completed = Collections.synchronizedList(mutableListOf<Any?>())
        val consensus = object : ConsensusOnce<String>() {
            override fun propose(value: String): Any? = value.also { bothProposed.await() }
            override fun complete(value: String, consensus: Any?) { completed.add(consensus) }
        }
        listOf("a", "b").map { thread { consensus.perform(it) } }.forEach { it.join() }
        assertEquals(2, completed.size)
        assertEquals(completed[0], completed[1])
        // The value kept in _consensus must be the one both threads were completed with.
        assertEquals(consensus._consensus, completed[0])
        assertTrue(completed[0] in listOf("a", "b"))
    }

    @Test
    fun parkedThreadIsWokenByUnpark() {
        // Parks for up to 60 s; the loop below spins until the thread is really parked before
        // unparking it.
        val parked = thread { LockSupportParker.parkNanos(this, 60_000_000_000L) }
        while (parked.state != Thread.State.TIMED_WAITING) Thread.yield()
        val start = LockSupportParker.nanoTime()
        LockSupportParker.unpark(parked)
        parked.join(10_000)
        assertFalse(parked.isAlive)
        // Waking within 10 s shows the unpark ended the park, not the 60 s timeout.
        assertTrue(LockSupportParker.nanoTime() - start < 10_000_000_000L)
    }

    @Test
    fun eventLoopRunsQueuedTasksInOrderOnCallingThread() {
        val loop = createEventLoop()
        val ran = Collections.synchronizedList(mutableListOf<Pair<String, Thread>>())
        // Tasks are queued from another thread, but runUntil must run them on the test thread.
        thread {
            loop.enqueue { ran.add("first" to Thread.currentThread()) }
            loop.enqueue { ran.add("second" to Thread.currentThread()) }
        }
        loop.runUntil { ran.size == 2 }
        assertEquals(listOf("first", "second"), ran.map { it.first })
        assertTrue(ran.all { it.second === Thread.currentThread() })
    }

    @Test
    fun delayToNanosConvertsAndCaps() {
        assertEquals(0L, delayToNanos(0))
        assertEquals(5_000_000L, delayToNanos(5))
        // (Long.MAX_VALUE / 1,000,000) × 1,000,000 is 9,223,372,036,854,000,000, just below
        // Long.MAX_VALUE, so getting Long.MAX_VALUE shows that the result is capped.
        assertEquals(Long.MAX_VALUE, delayToNanos(Long.MAX_VALUE / 1_000_000L))
    }
}
