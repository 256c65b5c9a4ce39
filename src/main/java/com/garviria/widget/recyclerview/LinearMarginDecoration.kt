/*
 * Spaces the items of a LinearLayoutManager list evenly. Each item gets half the margin on both
 * sides along the orientation, so neighbours add up to the full margin. The outer sides of the
 * first and last items get none.
 */
package com.garviria.widget.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Linear layout margin item decoration.
 *
 * @param margin space between adjacent items
 */
class LinearMarginDecoration(margin: Int) : RecyclerView.ItemDecoration() {
  /**
   * Odd margins lose a pixel: margin 5 gives 2 per side and 4 between items.
   */
  private val halfMargin: Int = margin / 2

  private fun getOrientation(parent: RecyclerView): Int {
    return if (parent.layoutManager is LinearLayoutManager) {
      (parent.layoutManager as LinearLayoutManager).orientation
    } else {
      throw IllegalStateException("LinearMarginDecoration can only be used with a LinearLayoutManager.")
    }
  }

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = parent.getChildAdapterPosition(view)
    val itemCount = parent.adapter?.itemCount ?: 0
    val first = position == 0
    val last = position == itemCount - 1

    if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL) {
      outRect.set(if (first) 0 else halfMargin, 0, if (last) 0 else halfMargin, 0)
    } else {
      outRect.set(0, if (first) 0 else halfMargin, 0, if (last) 0 else halfMargin)
    }
  }
}
