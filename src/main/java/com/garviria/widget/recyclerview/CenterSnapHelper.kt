package com.garviria.widget.recyclerview

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.v_2

/**
 * Scroller should place the target position at center
 */
class CenterSnapHelper : v_2 () {
  /**
   * Scroll to given position
   */
  fun scrollToSnapPosition(layoutManager: RecyclerView.LayoutManager, position: Int) {
    // Nothing starts when e returns null; otherwise that scroller is retargeted and started.
    e(layoutManager)?.apply {
      targetPosition = position
      layoutManager.startSmoothScroll(this)
    }
  }
}
