package unnamed

/**
 * The kind of book a buffet row shows its members' most read books of; data is its name on the
 * wire. [AllBook] stands for every kind.
 */
sealed class BookType(data: String) : CacheType(data) {

    object AllBook : BookType("all")
    object Novel : BookType("novel")
    object Cartoon : BookType("cartoon")
    object Other : BookType("other")
    object Magazine : BookType("magazine")
    object NipBook : BookType("nipbook")
    object RomanceNovel : BookType("romancenovel")
    object CuBook : BookType("cubook")
    object CuLiterature : BookType("culiterature")

    companion object {
        /** Every kind, in the buffet's order of rows. */
        fun all(): List<BookType> = listOf(AllBook, NipBook, CuBook, CuLiterature, Novel, RomanceNovel, Cartoon, Other, Magazine)
    }
}
