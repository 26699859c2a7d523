package unnamed

import kotlinx.coroutines.Dispatchers

/**
 * The scope of disk and network work, on the IO pool.
 */
object IoScope : AppCoroutineScope(Dispatchers.IO)
