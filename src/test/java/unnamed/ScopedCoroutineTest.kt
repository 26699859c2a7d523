/*
 * Checks that a ScopedCoroutine resumes its caller's continuation with the result it completes
 * with, value or failure.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

class ScopedCoroutineTest {

    /** A caller's continuation that is also a stack frame, as a suspended caller is. */
    class Caller : Continuation<String>, CoroutineStackFrame {
        var result: Result<String>? = null
        override val context = EmptyCoroutineContext
        /**
         * Keeps the result so the test can read what the caller was resumed with.
         */
        override fun resumeWith(result: Result<String>) { this.result = result }
        override val callerFrame: CoroutineStackFrame? = null
        override fun getStackTraceElement() = StackTraceElement("Caller", "suspended", "Caller.kt", 7)
    }

    @Test
    fun completedWithValueResumesCallerWithIt() {
        val caller = Caller()
        ScopedCoroutine(EmptyCoroutineContext, caller).resumeWith(Result.success("done"))
        assertEquals("done", caller.result!!.getOrThrow())
    }

    @Test
    fun completedWithFailureResumesCallerWithCauseAndItsFrame() {
        val caller = Caller()
        val cause = IllegalStateException("broken")
        ScopedCoroutine(EmptyCoroutineContext, caller).resumeWith(Result.failure(cause))
        assertSame(cause, caller.result!!.exceptionOrNull())
        // The same exception object reaches the caller. Its stack trace now ends with the caller's
        // frame, the one getStackTraceElement returns.
        assertEquals("suspended", cause.stackTrace.last().methodName)
    }
}
