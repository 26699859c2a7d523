package com.belroto.meb.reader.model

/**
 * The direction a book's pages are read in, stored as its [type]: 0 left to right, 1 inverted
 * (right to left).
 */
enum class ReadingDirection(val type: Int) {
    NORMAL(0),
    INVERT(1);

    companion object {
        /** The direction stored as [type]; any other value reads as [NORMAL]. */
        @JvmStatic
        fun fromTypeValue(type: Int): ReadingDirection = values().firstOrNull { it.type == type } ?: NORMAL
    }
}
