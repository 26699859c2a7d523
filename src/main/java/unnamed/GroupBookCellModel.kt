package unnamed

/**
 * A book cell that stands for a group of books, such as a series.
 */
interface GroupBookCellModel : BookCellModel
