package unnamed

/**
 * A category cell: the category's id and name.
 */
interface CategoryCellModel {
    val id: Int
    val name: String
}
