package unnamed

/**
 * What the shelf is filtered by: a [ShelfFilterType], and for [ShelfFilterType.CATEGORY] the
 * category's name (else the type's name).
 */
class ShelfFilter(private val type: ShelfFilterType, private val name: String = type.name) {

    fun getType(): ShelfFilterType = type

    fun getName(): String = name
}
