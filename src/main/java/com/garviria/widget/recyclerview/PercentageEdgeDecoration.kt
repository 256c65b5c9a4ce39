package com.garviria.widget.recyclerview

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.garviria.util.ScreenUtils

/**
 * Given the percentage of the screen width (of item), add edge decoration for the first and the last item in RV.
 *
 * @param itemScreenWidthPercentage  Should pass in 0.0 ~ 1.0. 0.0 indicates 0%; 1.0 indicates 100%
 */
class PercentageEdgeDecoration(
        private val itemScreenWidthPercentage: Float) : RecyclerView.ItemDecoration() {

  private var cachedOffset: Int? = null

  private fun computeEdgeOffset(context: Context): Int {
    // Computed once, so later screen size changes are not picked up. Example: width 1080,
    // percentage 0.8 gives 1080 * 0.2 / 2 = 108.
    return cachedOffset ?: (ScreenUtils.getScreenSize(context).width * (1.0f - itemScreenWidthPercentage) / 2).toInt().also { cachedOffset = it }
  }

  override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
    // With a single item the first branch wins, so only the left offset is set.
    when (itemPosition) {
      0 -> outRect.left = computeEdgeOffset(parent.context)
      parent.adapter?.itemCount?.minus(1) -> outRect.right = computeEdgeOffset(parent.context)
    }
  }
}
