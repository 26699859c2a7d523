package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The book files known in the storage folder the user picked, by book id.
 */
object BookFileCache {

    /** A book file found in the picked storage folder. */
    class Entry(val path: String)

    private val entries = ConcurrentHashMap<String, Entry>()

    @JvmStatic
    fun get(key: String): Entry? = entries[key]
}
