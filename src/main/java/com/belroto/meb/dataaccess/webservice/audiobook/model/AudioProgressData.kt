package com.belroto.meb.dataaccess.webservice.audiobook.model

/**
 * A listening position as the server keeps it: the chapter, the second in it, and when it was
 * played (milliseconds since the epoch).
 */
data class AudioProgressData(val chapter_id: Int, val current_sec: Int, val last_open_time: Long)
