package unnamed

/**
 * The final state of a coroutine that completed with a failure.
 */
class FailedState(val cause: Throwable)
