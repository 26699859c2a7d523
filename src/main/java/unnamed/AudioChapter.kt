package unnamed

/**
 * One chapter of an audio book: its id, its length in seconds and its place in the book.
 */
data class AudioChapter(val id: Int, val duration: Int, val sequenceNo: Int)
