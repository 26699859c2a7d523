package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * One chapter of an audio book as the download start sends it and the book keeps it: its id, its
 * length in seconds and its place in the book.
 */
data class AudioChapterListBookDownloadStartMebResponse(
    val chapter_id: Int,
    val duration: Int,
    val sequence_no: Int
)
