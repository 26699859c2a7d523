package unnamed

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Runs the tasks queued on it, in order, on its own [thread], which waits parked while the queue
 * is empty.
 */
abstract class EventLoopBase {

    private val tasks = ConcurrentLinkedQueue<Runnable>()

    /** The thread that runs this loop's tasks. */
    abstract val thread: Thread

    /** Queues [task] and wakes the loop's thread. */
    fun enqueue(task: Runnable) {
        tasks.add(task)
        LockSupportParker.unpark(thread)
    }

    /** Runs the next queued task; false when none was queued. */
    fun processNextEvent(): Boolean {
        val task = tasks.poll() ?: return false
        task.run()
        return true
    }

    /** Called on [thread]: runs queued tasks, waiting for more, until [done] holds. */
    fun runUntil(done: () -> Boolean) {
        while (!done()) {
            if (!processNextEvent()) {
                LockSupportParker.parkNanos(this, Long.MAX_VALUE)
            }
        }
    }
}
