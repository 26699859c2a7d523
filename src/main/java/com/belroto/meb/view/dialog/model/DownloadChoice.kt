package com.belroto.meb.view.dialog.model

/**
 * The user's answer to a download confirmation; cancelling gives none.
 */
sealed class DownloadChoice
