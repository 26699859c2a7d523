package unnamed

/**
 * Why a page of a store row could not be had.
 */
sealed class CacheItemsFail {

    /**
     * The server refused the request, or its answer could not be read.
     */
    data class Server(val code: Int?, val description: String) : CacheItemsFail()
}
