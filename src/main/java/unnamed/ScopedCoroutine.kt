/*
 * Coroutine that wraps a caller's continuation and passes its final result or failure back to it
 * in the mode it is given. Failures get their stack trace restored against that continuation
 * unless mode is 4. The continuation is also exposed as the caller frame for stack walking.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

open class ScopedCoroutine<in T>(
        context: CoroutineContext,
        uCont: Continuation<T>
) : CoroutineBase<T>(context, true),
        CoroutineStackFrame {

    val continuation: Continuation<T> = uCont

    /**
     * Returning false keeps this coroutine's failures from being pushed up to a parent.
     */
    override fun propagatesCancellation(): Boolean = false

    final override fun getStackTraceElement(): StackTraceElement? = null

    @Suppress("UNCHECKED_CAST")
    override fun afterCompletion(stateObject : Any?, mode: Int) {
        when(stateObject) {
            is FailedState -> {
                // mode 4 passes the cause on without stack-trace recovery
                val recovered = if (mode == 4) {
                    stateObject.cause
                }
                else {
                    restoreStackTrace(stateObject.cause, continuation)
                }

                resumeWithExceptionInMode(continuation, recovered, mode)
            }
            else ->
                resumeInMode(continuation, stateObject as T, mode)
        }
    }

    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as CoroutineStackFrame?

    override fun resumeMode(): Int = 2
}
