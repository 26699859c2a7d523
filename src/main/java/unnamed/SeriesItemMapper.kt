package unnamed

/**
 * Makes the series dialog's items of the books of a series.
 */
object SeriesItemMapper {

    /** [books] as series items: those the user owns marked so, the others checked. */
    fun toSeriesItems(books: List<Book2>): List<SeriesItem> {
        val ownership = getStoreManager()
        return books.map { book ->
            val owned = ownership.isOwned(book.bookId)
            SeriesItem(
                book.bookId, book.seriesId, book.seriesName, book.publisherId, book.publisherName, book.thumbnailPath,
                if (book.seriesIsFinal) 1 else 0, book.seriesIssueCount, if (book.shopCampaign) 1 else 0,
                book.bookName, book.priceBaht, if (owned) 1 else 0
            ).apply { checked = !owned }
        }
    }
}
