package com.belroto.meb.asynctask.webservice

/**
 * Receives a remote call that failed before the server's answer could be read: the error code,
 * a description and the exception.
 */
interface OnFailureCallback {
    fun onFailure(errorCode: Int, failureDescription: String, e: Throwable?)
}
