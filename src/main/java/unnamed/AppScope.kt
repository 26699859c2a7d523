package unnamed

import kotlinx.coroutines.Dispatchers

/**
 * The app's scope for work that reports back to the user, on the main thread.
 */
object AppScope : AppCoroutineScope(Dispatchers.Main)
