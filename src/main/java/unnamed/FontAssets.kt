package unnamed

/**
 * The app's fonts, as paths in its assets.
 */
object FontAssets {
    @JvmField
    val PRIMARY = "fonts/primary.ttf"

    @JvmField
    val SECONDARY = "fonts/secondary.ttf"
}
