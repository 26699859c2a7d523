package unnamed

/**
 * The text of a code that was read, ready to search.
 */
class ScanResult(val text: String)
