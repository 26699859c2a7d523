package com.belroto.meb.view.dialog.model

/**
 * Download, and do not ask again.
 */
object Accept : DownloadChoice()
