package unnamed

/**
 * A group of store categories, by its id on the server; 0 is the whole store.
 */
data class CategoryGroupId(val id: Int) {

    companion object {
        fun fromId(id: Int = 0) = CategoryGroupId(id)

        fun comics() = CategoryGroupId(1)

        fun fiction() = CategoryGroupId(2)
    }
}
