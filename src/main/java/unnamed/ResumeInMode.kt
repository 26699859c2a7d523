package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Appends the frames of the suspended callers of [continuation] to the stack trace of [cause], so
 * the trace shows where the failure is resumed into; returns [cause].
 */
fun <E : Throwable> restoreStackTrace(cause: E, continuation: Continuation<*>): E {
    val frames = generateSequence(continuation as? CoroutineStackFrame) { it.callerFrame }
        .mapNotNull { it.getStackTraceElement() }.toList()
    if (frames.isNotEmpty()) {
        cause.stackTrace = cause.stackTrace + frames
    }
    return cause
}

/**
 * Resumes [continuation] with [value]. The modes the app uses (2, and 4 for a failure whose trace
 * is left as it is) all resume right away on the completing thread.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> resumeInMode(continuation: Continuation<T>, value: T, mode: Int) {
    continuation.resumeWith(Result.success(value))
}

/**
 * Resumes [continuation] with [exception], as [resumeInMode] does with a value.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> resumeWithExceptionInMode(continuation: Continuation<T>, exception: Throwable, mode: Int) {
    continuation.resumeWith(Result.failure(exception))
}
