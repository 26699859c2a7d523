package com.belroto.meb.asynctask.webservice

/**
 * A server answer with data: its status, and the data, which may be missing.
 */
data class ResponseBody<T>(
    val status: ResponseStatus,
    val data: T?
)
