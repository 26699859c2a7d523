package unnamed

/**
 * Which of a book's files is read, as kept in the book's is_use_alter column: [MAIN] its main file,
 * [ALTER] its alternate file, [NONE] no choice (or no usable alternate), [UNKNOWN] no such book.
 */
enum class UsingAlterType(val value: Int) {
    NONE(Book2.BOOK_ALTER_TYPE_NONE),
    MAIN(Book2.BOOK_ALTER_TYPE_MAIN),
    ALTER(Book2.BOOK_ALTER_TYPE_ALTER),
    UNKNOWN(Book2.BOOK_ALTER_TYPE_NONE);

    companion object {
        /** The type kept as [value]; [NONE] for any other value. */
        fun fromValue(value: Int): UsingAlterType = values().firstOrNull { it.value == value } ?: NONE
    }
}
