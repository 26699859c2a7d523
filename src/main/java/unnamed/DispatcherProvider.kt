package unnamed

import kotlinx.coroutines.Dispatchers

/**
 * Gives the app's shared dispatchers.
 */
object DispatcherProvider {

    fun io(): TaskDispatcher = Dispatchers.IO
}
