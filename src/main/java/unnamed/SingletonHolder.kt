package unnamed

/**
 * Holds the one instance of a class that needs an argument to be made: the first [getInstance]
 * makes it with its argument, the later ones hand out the same.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    @Synchronized
    fun getInstance(arg: A): T = instance ?: creator(arg).also { instance = it }
}
