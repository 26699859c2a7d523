package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine that is itself the continuation its body completes: resuming it with a value or a
 * failure hands the final state (a [FailedState] for a failure) to [afterCompletion], in the mode
 * that [resumeMode] gives.
 */
abstract class CoroutineBase<in T>(
    final override val context: CoroutineContext,
    val active: Boolean
) : Continuation<T> {

    /** Whether a cancellation of this coroutine is passed on to its parent. */
    abstract fun propagatesCancellation(): Boolean

    /** The mode in which the final state is handed on. */
    abstract fun resumeMode(): Int

    /** Hands on the final state: a value, or a [FailedState]. */
    abstract fun afterCompletion(stateObject: Any?, mode: Int)

    final override fun resumeWith(result: Result<T>) {
        afterCompletion(result.fold({ it }, { FailedState(it) }), resumeMode())
    }
}
