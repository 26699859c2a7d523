/*
 * Lets an ExecutorService run coroutines, under the app's ExecutorTaskDispatcher name.
 */
package unnamed

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.asCoroutineDispatcher as toCoroutineDispatcher

/**
 * A [TaskDispatcher] backed by an executor's threads.
 */
typealias ExecutorTaskDispatcher = ExecutorCoroutineDispatcher

/**
 * The import alias keeps this extension from calling itself.
 */
fun ExecutorService.asCoroutineDispatcher(): ExecutorTaskDispatcher = toCoroutineDispatcher()
