package com.garviria.renrenex.content.template.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Insets the first item's start and the last item's end of a horizontal list by [edge] pixels, so
 * the row does not touch the screen edges (the spacing between items is another decoration's).
 */
class TouchPoint(private val edge: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        if (position == 0) outRect.left = edge
        if (position == last) outRect.right = edge
    }
}
