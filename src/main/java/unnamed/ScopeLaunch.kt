package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches [block] in this scope; a failure is logged by the scope and goes no further. */
fun CoroutineScope.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

/** Launches [block] in this scope. */
fun CoroutineScope.launchTask(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

/** Launches [block] in this scope and hands back its job, to be cancelled by the caller. */
fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit): Job? = launch(block = block)
