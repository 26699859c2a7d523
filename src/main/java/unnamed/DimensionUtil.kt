package unnamed

/**
 * The app's dimensions.
 */
object DimensionUtil {

    /** The app's dimension [id] in the screen's pixels. */
    @JvmStatic
    fun getDimen(id: Int): Float = AppLog.getAppContext().resources.getDimension(id)
}
