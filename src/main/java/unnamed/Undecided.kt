package unnamed

/**
 * Marks a consensus that is not decided yet.
 */
val UNDECIDED = MarkerSymbol("UNDECIDED")
