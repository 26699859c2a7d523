package unnamed

/**
 * The library loan is over.
 */
object LibraryLoanExpired : BookExpired()
