package unnamed

/**
 * Reads a pack's kind from its value.
 */
object PackTypes {

    /** The pack type of [value]; a magazine for any value but the series'. */
    fun fromValue(value: Int): PackType = if (value == PackType.SERIES.value) PackType.SERIES else PackType.MAGAZINE
}
