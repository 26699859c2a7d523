/*
 * Launcher whose coroutines run on DispatcherProvider.io's dispatcher.
 */
package unnamed

object IoDispatcher2 : CoroutineLauncher() {
    override val dispatcher: TaskDispatcher = DispatcherProvider.io()
}
