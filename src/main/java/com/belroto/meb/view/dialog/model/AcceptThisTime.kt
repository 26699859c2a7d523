package com.belroto.meb.view.dialog.model

/**
 * Download this time only.
 */
object AcceptThisTime : DownloadChoice()
