package storeserver

/**
 * Part of the store server stand-in: a call the server refuses, answered with [code] and
 * [description] in a failed status.
 */
class ServerFailure(val code: Int, val description: String) : Exception(description)
