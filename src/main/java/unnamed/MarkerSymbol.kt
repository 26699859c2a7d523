package unnamed

/**
 * A unique marker value, told apart by identity; its name shows in [toString].
 */
class MarkerSymbol(private val name: String) {

    override fun toString(): String = "<$name>"
}
