package unnamed

/**
 * A book that holds books, such as the issues of one series or subscription. The pack's own fields
 * describe the group, and its book id is -5, the id that marks a pack in a list of books.
 */
class BookPack(
    seriesId: Int,
    subsId: Int,
    name: String?,
    publisherId: Int,
    publisherName: String?,
    categoryId: Int,
    categoryName: String?,
    author: String?
) : Book2(-5) {
    val books = ArrayList<Book2>()

    /** The most books the pack takes: a row of a list of covers takes a few, other packs any number. */
    var capacity = Int.MAX_VALUE
        private set

    /** An empty row of at most [capacity] books, as the scanner's list shows them. */
    constructor(capacity: Int) : this(0, 0, null, 0, null, 0, null, null) {
        this.capacity = capacity
    }

    /** How many books the pack holds. */
    val bookCount: Int
        get() = books.size

    /** The first book put in, or null for an empty pack. */
    val firstBook: Book2?
        get() = books.firstOrNull()

    /** The books by ascending book id. */
    val sortedBookList: List<Book2>
        get() = books.sortedBy { it.bookId }

    /** A pack is hidden when all its books are, and hiding it hides them all. */
    override fun isHidden(): Boolean = books.all { it.isHidden }

    override fun setHidden(isHidden: Boolean) = books.forEach { it.isHidden = isHidden }

    init {
        this.seriesId = seriesId
        this.subsId = subsId
        this.bookName = name
        this.publisherId = publisherId
        this.publisherName = publisherName
        this.categoryId = categoryId
        this.categoryName = categoryName
        this.author = author
    }

    fun firstBook(): Book2? = firstBook

    /** The pack carries its first book's borrow date, as its row shows it. */
    override fun getBorrowExpiredDate(): String? = firstBook?.borrowExpiredDate

    fun sortedBookList(): List<Book2> = sortedBookList

    fun seriesId(): Int = seriesId

    /** The pack's kind as [PackType.value]: a series when it has a series id, else a magazine. */
    fun getPackType(): Int = if (seriesId != 0) PackType.SERIES.value else PackType.MAGAZINE.value

    /** The series id of a series pack, else the subscription id. */
    fun getPackId(): Int = if (seriesId != 0) seriesId else subsId

    fun subsId(): Int = subsId

    /** The pack's books become [books]. */
    fun setBooks(books: Collection<Book2>) {
        this.books.clear()
        this.books.addAll(books)
    }

    /** Puts [book] in unless the pack is full; whether it went in. */
    fun addBook(book: Book2): Boolean = books.size < capacity && books.add(book)

    fun isEmpty(): Boolean = books.isEmpty()

    fun add(book: Book2) {
        books.add(book)
    }

    fun addAll(books: Collection<Book2>) {
        this.books.addAll(books)
    }
}
