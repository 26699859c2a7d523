package unnamed

import android.graphics.drawable.Drawable

/**
 * A cover to pick in a list popup, named [name]: drawn from a drawable or loaded from a URL.
 */
sealed class CoverData(val name: String) {
    class DrawableCover(name: String, val drawable: Drawable) : CoverData(name)
    class UrlCover(name: String, val url: String) : CoverData(name)
}
