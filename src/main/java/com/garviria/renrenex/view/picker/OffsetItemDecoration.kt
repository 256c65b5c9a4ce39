package com.garviria.renrenex.view.picker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps [offset] pixels between neighbouring items: half of it on each side of every item.
 */
class OffsetItemDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = offset / 2
        outRect.set(half, half, half, half)
    }
}
