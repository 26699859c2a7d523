package unnamed

/**
 * The shelf's name for which of a book's files is read.
 */
typealias FileVariant = UsingAlterType
