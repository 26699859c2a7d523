package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * The outcome of a download start made while syncing: the server's answer, or null when there was
 * none, and whether it added a book to the device.
 */
data class BookDownloadStartMebSyncResponse(
    val response: BookDownloadStartMebResponse? = null,
    val newFile: Boolean = false
)
