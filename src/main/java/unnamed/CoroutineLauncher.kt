package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * A named dispatcher of the app; the companion launches a task in a given context or scope.
 */
abstract class CoroutineLauncher {

    abstract val dispatcher: TaskDispatcher

    companion object {

        fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
                CoroutineScope(context).launch(block = block)

        fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
                scope.launch(block = block)
    }
}
