/*
 * Mutable holder pairing the books still to review with all review info.
 */
package unnamed

data class MyReviewBookInfo(
    var shouldReviewBookList : List<Book2>,
    var allReviewInfo : AllReviewInfo
)
