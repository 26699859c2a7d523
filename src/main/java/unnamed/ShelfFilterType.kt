/*
 * Lists the filters the shelf offers, each paired with the string resource its label shows;
 * filterBooks decides which books each one lets through.
 */
package unnamed

import com.belroto.meb.R

/**
 * The ways the shelf can be filtered, each with its label.
 */
enum class ShelfFilterType(private val labelResId: Int) {
    ALL(R.string.myshelf_filter_all),
    /**
     * Shares ALL's label and, like ALL, lets every book through in filterBooks.
     */
    NONE(R.string.myshelf_filter_all),
    CATEGORY(R.string.myshelf_filter_category),
    BOOK(R.string.myshelf_filter_book),
    MAGAZINE(R.string.myshelf_filter_magazine),
    AUDIO_BOOK(R.string.myshelf_filter_audio_book),
    SAMPLE(R.string.myshelf_filter_sample),
    NON_SAMPLE(R.string.myshelf_filter_non_sample),
    NEW(R.string.myshelf_filter_new),
    UNREAD(R.string.myshelf_filter_unread),
    UNFINISHED_READ(R.string.myshelf_filter_unfinished_read),
    MEMBER(R.string.myshelf_filter_member);

    fun getLabelResId(): Int = labelResId
}
