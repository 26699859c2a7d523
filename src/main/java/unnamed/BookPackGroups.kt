package unnamed

/**
 * The result of grouping books into packs: the packs by series id and by subscription id, and
 * the list to show, where packs stand among the books that are not in one.
 */
class BookPackGroups(
    val seriesPacksMap: Map<Int, BookPack>,
    val subscriptionPacksMap: Map<Int, BookPack>,
    val mixedBooks: List<Book2>
)
