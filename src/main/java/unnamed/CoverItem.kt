/*
 * Wraps cover data as a labelled selectable popup entry and exposes its drawable or its URL,
 * depending on which variant it is.
 */
package unnamed

import android.graphics.drawable.Drawable

class CoverItem(
        private val data: CoverData
) : ListPopupDialog.SelectableItem<CoverData>(
        item = data,
        label = data.name
) {
    val coverDrawable: Drawable? = (data as? CoverData.DrawableCover)?.drawable
    val coverUrl: String? = (data as? CoverData.UrlCover)?.url
    val hasCoverDrawable: Boolean = this.coverDrawable != null

    companion object {
    }
}
