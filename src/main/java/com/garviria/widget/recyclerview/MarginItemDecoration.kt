/*
 * Every item gets the same fixed offsets on each side, whatever its position, so a bottom of 8
 * above a top of 8 gives a 16 gap.
 */
package com.garviria.widget.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MarginItemDecoration(
    private val marginLeft: Int,
    private val marginTop: Int,
    private val marginRight: Int,
    private val marginBottom: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = marginLeft
        outRect.top = marginTop
        outRect.right = marginRight
        outRect.bottom = marginBottom
    }
}
