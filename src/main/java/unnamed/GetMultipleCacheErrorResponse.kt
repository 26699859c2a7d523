package unnamed

/**
 * The server refused the request, with its code and description.
 */
data class GetMultipleCacheErrorResponse(val code: Int?, val description: String) : GetMultipleCacheFail()
