package unnamed

import kotlinx.coroutines.Dispatchers

/**
 * The scope of view updates, on the main thread.
 */
object UiScope : AppCoroutineScope(Dispatchers.Main)
