/*
 * Implements TimeSource with the system clock and LockSupport. nanoTime reads System.nanoTime, and
 * parkNanos and unpark pass straight to LockSupport. wrapTask returns the block unchanged, and the
 * tracking and time-loop hooks do nothing.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

/**
 * Parker implementation based on [LockSupport] park/unpark methods.
 */
internal object LockSupportParker : TimeSource {
    override fun nanoTime(): Long {
        return System.nanoTime()
    }

    override fun wrapTask(block: Runnable): Runnable {
        return block
    }

    override fun trackTask() {

    }

    override fun unTrackTask() {
    }

    override fun registerTimeLoopThread() {
    }

    override fun unregisterTimeLoopThread() {
    }

    override fun parkNanos(blocker: Any, nanos: Long) {
        LockSupport.parkNanos(blocker, nanos)
    }

    override fun unpark(thread: Thread) {
        LockSupport.unpark(thread)
    }
}
