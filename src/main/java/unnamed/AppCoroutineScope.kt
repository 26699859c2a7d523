package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Base of the app's long-lived scopes: one failing task is logged and leaves the others running.
 */
abstract class AppCoroutineScope(dispatcher: CoroutineDispatcher) : CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher +
            CoroutineExceptionHandler { _, error -> AppLog.error("${javaClass.simpleName} task failed: $error") }
}
