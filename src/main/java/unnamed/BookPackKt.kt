/*
 * Extension functions that turn a flat list of Book2 items into BookPack groups and back.
 * groupBookToPack gathers books that share a nonzero series id, or failing that a nonzero
 * subscription id, into packs. It keeps those packs in one map per kind and places each pack in a
 * mixed list where its group first appeared. flatBookPack expands packs back into their books, and
 * singleBook and unwrapPackWithSingleBook reduce a pack to one book.
 */
package unnamed

/**
 * For a pack this yields its firstBook, which may be null; any other book is returned as itself.
 */
fun Book2.singleBook(): Book2? {
    return if (this is BookPack) firstBook else this
}

/**
 * Only a pack holding exactly one book is unwrapped, and if its firstBook is null the pack itself
 * is returned.
 */
fun Book2.unwrapPackWithSingleBook(): Book2 = if (this is BookPack && books.size == 1) firstBook ?: this else this

fun List<Book2>.flatBookPack(): List<Book2> {
    val needToAddBooks = ArrayList<Book2>()
    forEach {
        // Packs contribute their sortedBookList with null entries dropped, in that order; plain
        // books are kept at their position.
        if (it is BookPack) needToAddBooks.addAll(it.sortedBookList.filterNotNull().toList())
        else needToAddBooks.add(it)
    }
    return needToAddBooks
}

fun List<Book2>.groupBookToPack(): BookPackGroups {
    val seriesPacksMap = mutableMapOf<Int, BookPack>()
    val subscriptionPacksMap = mutableMapOf<Int, BookPack>()
    val normalBooks = mutableListOf<Book2>()

    this.forEach {
        val groupId: Int?
        val groupName: String?
        val packMap: MutableMap<Int, BookPack>?
        when {
            // Series wins over subscription: a book with both ids nonzero is grouped by series,
            // and the pack still carries both ids.
            it.seriesId != 0 -> {
                groupId = it.seriesId
                groupName = it.seriesName
                packMap = seriesPacksMap
            }

            it.subsId != 0 -> {
                groupId = it.subsId
                groupName = it.subsName
                packMap = subscriptionPacksMap
            }

            else -> {
                groupId = null
                groupName = null
                packMap = null
            }
        }
        // A grouped book whose group name is null is not packed and is added to normalBooks as a
        // single book.
        if (groupId != null && groupName != null && packMap != null) {
            // The pack is rebuilt for every member, so publisher, category and author come from
            // the latest book of the group.
            val pack = BookPack(
                seriesId = it.seriesId,
                subsId = it.subsId,
                name = groupName,
                publisherId = it.publisherId,
                publisherName = it.publisherName,
                categoryId = it.categoryId,
                categoryName = it.categoryName,
                author = it.author
            ).apply {
                // a new pack replaces the previous one of the same group, keeping its place
                val previousPack = packMap[groupId]
                // Example: A(series 5), B(no group), C(series 5) gives [pack{A}], then [pack{A},
                // B], then C rebuilds at index 0 to give [pack{A,C}, B].
                val index: Int
                if (previousPack != null) {
                    addAll(previousPack.books)
                    index = normalBooks.indexOf(previousPack)
                    normalBooks.remove(previousPack)
                } else {
                    index = -1
                }
                add(it)
                if (index >= 0) {
                    normalBooks.add(index, this)
                } else {
                    normalBooks.add(this)
                }
                packMap[groupId] = this
            }
        } else normalBooks.add(it)
    }
    // Only mixedBooks unwraps single-book packs and drops hidden packs; both maps still hold every
    // pack.
    return BookPackGroups(
        seriesPacksMap = seriesPacksMap,
        subscriptionPacksMap = subscriptionPacksMap,
        mixedBooks = normalBooks
            .map { b -> b.unwrapPackWithSingleBook() }
            .filter { book ->
                if (book is BookPack) !book.isHidden else true
            },
    )
}
