package unnamed

/**
 * The book's reading period is over; the kind of period tells which.
 */
sealed class BookExpired : OpenBookFailure()
