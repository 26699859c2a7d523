package com.belroto.meb.audiobook.ui

import unnamed.AudioChapter

/**
 * Hears the taps on the chapters of an audio book's chapter list.
 */
interface AudioBookChapterListListener {

    fun onChapterSelected(chapter: AudioChapter)
}
