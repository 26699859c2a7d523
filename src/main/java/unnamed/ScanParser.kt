package unnamed

/**
 * Reads the text of a scanned code.
 */
object ScanParser {

    /** The code's text without its surrounding blanks, or null when there is none. */
    @JvmStatic
    fun parse(rawText: String?): ScanResult? = rawText?.trim()?.takeIf { it.isNotEmpty() }?.let(::ScanResult)
}
