package unnamed

/**
 * A screen that shows the toolbar of the pages inside it.
 */
interface ToolbarHost {

    fun setTitle(title: String)

    fun showToolbar(show: Boolean)
}
