package unnamed

/**
 * The books the shelf shows of these: those opened, the latest first (when [latestReadKey] is given), of
 * the collection [collectionId] (its own and those copied into it), or else those in none of [collectionMap]'s collections; then
 * those whose name, author or publisher holds [searchText], those [filter] lets through, sorted by
 * [sortMode] (the issues of a series pack by their number).
 */
fun List<Book2>.filterBooks(
    latestReadKey: String? = null,
    collectionId: Int? = null,
    collectionMap: Map<Int, BookCollection>? = null,
    searchText: String? = null,
    filter: ShelfFilter? = null,
    sortMode: SortMode,
    packType: PackType? = null
): List<Book2> {
    var books = asSequence()
    books = when {
        latestReadKey != null -> books.filter { DateTimeUtils.getDateTimeOldAlgorithm(it.usingLastOpenDate) != null }
        collectionId != null -> getCollectionManager().getCopiedBookIds(collectionId).let { copied -> books.filter { it.collectionId == collectionId || it.bookId in copied } }
        collectionMap != null -> books.filter { it.collectionId !in collectionMap }
        else -> books
    }
    if (!searchText.isNullOrEmpty()) {
        books = books.filter { book ->
            listOf(book.bookName, book.author, book.publisherName).any { it?.contains(searchText, ignoreCase = true) == true }
        }
    }
    if (filter != null) {
        books = books.filter { it.passes(filter) }
    }
    val sorted = when {
        packType == PackType.SERIES -> books.sortedBy { it.seriesIssueId }
        latestReadKey != null || sortMode == SortMode.LAST_READ -> books.sortedByDescending { it.usingLastOpenDate.orEmpty() }
        sortMode == SortMode.BOOK_NAME -> books.sortedBy { it.bookName.orEmpty().lowercase() }
        sortMode == SortMode.AUTHOR -> books.sortedWith(compareBy({ it.author.orEmpty().lowercase() }, { it.bookName.orEmpty().lowercase() }))
        else -> books.sortedByDescending { it.buyDate.orEmpty() }
    }
    return sorted.toList()
}

private fun Book2.passes(filter: ShelfFilter): Boolean = when (filter.getType()) {
    ShelfFilterType.ALL, ShelfFilterType.NONE -> true
    ShelfFilterType.CATEGORY -> categoryName == filter.getName()
    ShelfFilterType.BOOK -> subsId == 0 && !isAudio
    ShelfFilterType.MAGAZINE -> subsId != 0
    ShelfFilterType.AUDIO_BOOK -> isAudio
    ShelfFilterType.SAMPLE -> isSample
    ShelfFilterType.NON_SAMPLE -> !isSample
    ShelfFilterType.NEW -> isNew
    ShelfFilterType.UNREAD -> getMyBookManager().isUnstarted(this)
    ShelfFilterType.UNFINISHED_READ -> getMyBookManager().let { !it.isUnstarted(this) && !it.isFinished(this) }
    ShelfFilterType.MEMBER -> "member" == expireType
}

/** How long the shelf waits before redrawing for a search, longer for more books: 150 to 600 ms. */
fun computeDrawDelay(bookCount: Int): Long = (150L + bookCount / 4).coerceAtMost(600L)
