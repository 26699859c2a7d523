package unnamed

/**
 * A free gift that comes with a promotion: the gift [book], when the gift is a book.
 */
class FreeGiftItem(val book: Book2?)
