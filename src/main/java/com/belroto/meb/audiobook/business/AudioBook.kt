package com.belroto.meb.audiobook.business

import unnamed.AudioChapter

/**
 * An audio book as the player uses it: the book, its name and chapters in their order, for the
 * user [userName] on the device whose hashed id is [deviceId]. A local book keeps its listening
 * positions on the device only.
 */
data class AudioBook(
    val bookId: Int,
    val title: String?,
    val chapters: List<AudioChapter>,
    val userName: String,
    val deviceId: String,
    val isLocal: Boolean
)
