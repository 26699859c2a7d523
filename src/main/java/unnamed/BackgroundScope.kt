package unnamed

import kotlinx.coroutines.Dispatchers

/**
 * The scope of computation off the main thread.
 */
object BackgroundScope : AppCoroutineScope(Dispatchers.Default)
