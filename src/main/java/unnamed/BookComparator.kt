package unnamed

/**
 * Orders books by buy date, then by book id.
 */
class BookComparator : Comparator<Book2> {
    override fun compare(first: Book2, second: Book2): Int =
        compareValuesBy(first, second, { it.buyDate }, { it.bookId })
}
