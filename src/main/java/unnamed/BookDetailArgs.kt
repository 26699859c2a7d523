package unnamed

import com.belroto.meb.store.bookdetail.BookDetailInitialData

/**
 * The book detail screen's opening data for this book.
 */
fun Book2.toBookDetailArgs(isPromotion: Boolean = false) =
    BookDetailInitialData(bookId, bookName, author, thumbnailPath, isPromotion = isPromotion)
