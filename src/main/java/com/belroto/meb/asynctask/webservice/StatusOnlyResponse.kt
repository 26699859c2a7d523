package com.belroto.meb.asynctask.webservice

/**
 * A server answer that carries only its status.
 */
data class StatusOnlyResponse(
    val status: ResponseStatus
)
