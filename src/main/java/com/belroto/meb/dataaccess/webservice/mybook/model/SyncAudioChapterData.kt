package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * One chapter of an audio book as the sync sends it; any field may be missing.
 */
data class SyncAudioChapterData(
    val chapter_id: Int?,
    val duration: Int?,
    val sequence_no: Int?
)
