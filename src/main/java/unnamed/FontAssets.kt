package unnamed

import android.content.Context

/**
 * The app's fonts, as paths in its assets.
 */
object FontAssets {
    @JvmField
    val PRIMARY = "fonts/primary.ttf"

    @JvmField
    val SECONDARY = "fonts/secondary.ttf"

    /** The font of the brands whose screens set their own. */
    @JvmField
    val fontPath = PRIMARY

    /** The user's text size, as a factor of the normal size. */
    @JvmStatic
    fun getScale(context: Context): Float = context.resources.configuration.fontScale

    /** [dp] density-independent pixels in the screen's pixels. */
    @JvmStatic
    fun toDensity(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density
}
