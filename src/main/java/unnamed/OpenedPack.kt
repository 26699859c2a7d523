package unnamed

/**
 * The pack the shelf has opened: its kind, its series or subscription id, and its name.
 */
class OpenedPack(private val type: PackType, private val id: Int, private val name: String?) {

    fun getType(): PackType = type

    fun getId(): Int = id

    fun getName(): String? = name
}
