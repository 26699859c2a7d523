package unnamed

import android.graphics.drawable.Drawable

class CoverItem(
        private val data: CoverData
) : ListPopupDialog.SelectableItem<CoverData>(
        item = data,
        displayName = data.name,
        displayDescription = data.description
) {
    /**
     * Each is null unless data is that subtype, so at most one is set.
     */
    val coverDrawable: Drawable? = (data as? CoverData.DrawableCover)?.drawable
    val coverUrl: String? = (data as? CoverData.UrlCover)?.url
    val hasCoverDrawable: Boolean = this.coverDrawable != null

    companion object {
    }
}
