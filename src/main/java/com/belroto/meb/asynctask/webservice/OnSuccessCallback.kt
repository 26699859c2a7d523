package com.belroto.meb.asynctask.webservice

/**
 * Receives the result of a remote call that got an answer from the server.
 */
interface OnSuccessCallback<T> {
    fun onSuccess(result: T)
}
