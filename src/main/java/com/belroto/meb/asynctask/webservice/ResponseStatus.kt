package com.belroto.meb.asynctask.webservice

import com.google.gson.annotations.SerializedName

/**
 * The status part of every server answer: whether the call succeeded, and if not, the server's
 * error code, its short message and its description.
 */
data class ResponseStatus(
    val success: Boolean,
    @SerializedName("code") val errorCode: Int?,
    val message: String,
    val description: String
)
