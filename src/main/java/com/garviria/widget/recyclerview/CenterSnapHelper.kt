package com.garviria.widget.recyclerview

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

/**
 * Scroller should place the target position at center
 */
class CenterSnapHelper : PagerSnapHelper() {
  /**
   * Scroll to given position
   */
  fun scrollToSnapPosition(layoutManager: RecyclerView.LayoutManager, position: Int) {
    // Nothing starts when createScroller returns null; otherwise that scroller is retargeted and started.
    createScroller(layoutManager)?.apply {
      targetPosition = position
      layoutManager.startSmoothScroll(this)
    }
  }
}
