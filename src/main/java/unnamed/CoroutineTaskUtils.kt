/*
 * Shared marker symbols, a current-thread event loop and delay conversion.
 */
package unnamed

val removedTaskMarker = MarkerSymbol("REMOVED_TASK")
val closedEmptyMarker = MarkerSymbol("CLOSED_EMPTY")

fun createEventLoop(): EventLoopBase {
    val thread = Thread.currentThread()
    return BlockingThreadEventLoop(thread)
}

fun delayToNanos(delay: Long): Long = when {
    delay <= 0 -> 0L
    // Clamps at the limit so the multiplication cannot overflow; 5 becomes 5,000,000.
    delay >= (Long.MAX_VALUE / 1_000_000L) -> Long.MAX_VALUE
    else -> delay * 1_000_000L
}
