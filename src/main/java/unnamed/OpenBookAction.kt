package unnamed

/**
 * What must happen before a book can be opened.
 */
sealed class OpenBookAction
