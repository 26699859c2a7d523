package unnamed

/**
 * Time source and thread parker of the coroutine-like code: monotonic time, parking and
 * unparking of threads, and hooks around tasks and event-loop threads.
 */
interface YK0 {

    /** Monotonic time in nanoseconds. */
    fun b(): Long

    /** Wraps a task before it is queued. */
    fun a(block: Runnable): Runnable

    /** Hook: a task starts. */
    fun a()

    /** Hook: a task ends. */
    fun c()

    /** Hook: an event-loop thread starts. */
    fun d()

    /** Hook: an event-loop thread ends. */
    fun e()

    /** Parks the calling thread for at most [nanos] nanoseconds, until unparked. */
    fun a(blocker: Any, nanos: Long)

    /** Wakes [thread] if it is parked. */
    fun a(thread: Thread)
}
