package unnamed

/**
 * Reads the app's dimension resources.
 */
object DimensionHelper {

    /** The dimension [id] in pixels. */
    fun getDimension(id: Int): Float = AppLog.getContext().resources.getDimension(id)
}
