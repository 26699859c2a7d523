package unnamed

/**
 * Where the user is in an audio book: the chapter, the second in it, and when it was last played
 * (milliseconds since the epoch).
 */
data class AudioProgress(val currentChapter: Int, val currentSec: Int, val lastOpenTime: Long)
