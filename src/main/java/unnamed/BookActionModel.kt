package unnamed

/**
 * A book cell the user can act on, such as hiding it from the "you may also like" row.
 */
interface BookActionModel : BookCellModel
