package unnamed

import java.util.concurrent.locks.LockSupport

/**
 * Parker implementation based on [LockSupport] park/unpark methods.
 */
internal object LockSupportParker : YK0 {
    /**
     * Returns monotonic System.nanoTime, not wall-clock time.
     */
    override fun b(): Long {
        return System.nanoTime()
    }

    /**
     * Returns the block unchanged. The overrides below are no-ops.
     */
    override fun a(block: Runnable): Runnable {
        return block
    }

    override fun a() {

    }

    override fun c() {
    }

    override fun d() {
    }

    override fun e() {
    }

    override fun a(blocker: Any, nanos: Long) {
        LockSupport.parkNanos(blocker, nanos)
    }

    override fun a(thread: Thread) {
        LockSupport.unpark(thread)
    }
}
