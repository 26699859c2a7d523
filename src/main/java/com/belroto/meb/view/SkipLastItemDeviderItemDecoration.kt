/*
 * Changes a standard divider so the list's last item gets no space for a divider and none is drawn
 * after it. Both overrides find the last item by comparing adapter positions with the state's item
 * count minus one.
 */
package com.belroto.meb.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider between a list's items, with none after the last one.
 */
class SkipLastItemDeviderItemDecoration(context: Context, private val orientation: Int) :
    DividerItemDecoration(context, orientation) {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With 5 items, the view at adapter position 4 gets empty offsets and every other view
        // keeps the divider's space.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.setEmpty()
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    /** Draws no divider from the last item on. */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // This is null when the last item is scrolled off screen, and then every divider is drawn.
        val last = (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { parent.getChildAdapterPosition(it) == state.itemCount - 1 }
        // The save and restore around the base drawing keep the clip from affecting anything drawn
        // on the canvas later.
        c.save()
        if (last != null) {
            // Drawing is clipped to the area before the last item's top edge, or its left edge in
            // a horizontal list, so the divider at its end is cut off.
            if (orientation == RecyclerView.VERTICAL) c.clipRect(0, 0, parent.width, last.top)
            else c.clipRect(0, 0, last.left, parent.height)
        }
        super.onDraw(c, parent, state)
        c.restore()
    }
}
