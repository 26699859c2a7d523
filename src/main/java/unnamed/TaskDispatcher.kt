package unnamed

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatcher a [CoroutineLauncher] runs its tasks on.
 */
typealias TaskDispatcher = CoroutineDispatcher
