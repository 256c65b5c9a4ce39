package com.garviria.widget.recyclerview

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearLayoutManager] that scale child views.
 *
 */
class ScaleLinearLayoutManager
constructor(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean,
    /**
     * The maximum amount to shrink the view by. For example 0.1 is equivalent to 10%.
     * Should run from 0f to 1f
     */
    private val shrinkAmount: Float = 0.1f,
    /**
     * A RecyclerView has its children decorated with space for margins and other
     * [RecyclerView.ItemDecoration] objects. If this is set to true,
     * we will scale based on decorated position, otherwise we scale based on the raw location position.
     */
    private val useDecoratedPosition: Boolean = true
) : LinearLayoutManager(context, orientation, reverseLayout) {

  override fun scrollHorizontallyBy(
      dx: Int,
      recycler: RecyclerView.Recycler,
      state: RecyclerView.State
  ): Int {
    val orientation = getOrientation()
    // Children are rescaled after each scroll, but only in horizontal orientation; otherwise 0 is
    // returned.
    val scrolled = if (orientation == HORIZONTAL) {
      super.scrollHorizontallyBy(dx, recycler, state).apply { scaleChildren() }
    } else {
      0
    }
    return scrolled
  }

  /**
   * Scales each child down according to its distance from the horizontal center.
   */
  fun scaleChildren() {
    val mid = width / 2f
    val d0 = 1.0f
    val d1 = 1f - shrinkAmount
    val childCount = getChildCount()
    for (i in 0 until childCount) {
      val child: View = getChildAt(i)!!
      val childMid: Float
      childMid =
        if (useDecoratedPosition) {
          (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
        } else {
          (child.left + child.right) / 2f
        }
      // Scale runs from 1 at the center down to 1 - shrinkAmount at distance mid or more. Example:
      // width 1000, shrinkAmount 0.1, child center 250 gives 1 - 0.1 * 250 / 500 = 0.95.
      val scale = d0 + (d1 - d0) * (Math.min(mid, Math.abs(mid - childMid)) - 0.0f) / (mid - 0.0f)
      child.scaleX = scale
      child.scaleY = scale
    }
  }
}
