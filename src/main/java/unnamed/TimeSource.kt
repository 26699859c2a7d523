package unnamed

/**
 * Time source and thread parker of the coroutine-like code: monotonic time, parking and
 * unparking of threads, and hooks around tasks and event-loop threads.
 */
interface TimeSource {

    /** Monotonic time in nanoseconds. */
    fun nanoTime(): Long

    /** Wraps a task before it is queued. */
    fun wrapTask(block: Runnable): Runnable

    /** Hook: a task starts. */
    fun trackTask()

    /** Hook: a task ends. */
    fun unTrackTask()

    /** Hook: an event-loop thread starts. */
    fun registerTimeLoopThread()

    /** Hook: an event-loop thread ends. */
    fun unregisterTimeLoopThread()

    /** Parks the calling thread for at most [nanos] nanoseconds, until unparked. */
    fun parkNanos(blocker: Any, nanos: Long)

    /** Wakes [thread] if it is parked. */
    fun unpark(thread: Thread)
}
