package unnamed

/**
 * The book has two files and none is chosen: the user chooses one.
 */
object ChooseFileType : OpenBookAction()
