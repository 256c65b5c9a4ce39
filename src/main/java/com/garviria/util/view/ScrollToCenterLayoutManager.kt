/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centered in the
 * RecyclerView. smoothScrollToPosition builds a CenterSmoothScroller, aims it at the position and
 * starts it, and that scroller swaps the usual edge alignment for the distance between the two
 * midpoints.
 */
package com.garviria.util.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that scrolls item to right center of RecyclerView
 */
class ScrollToCenterLayoutManager : LinearLayoutManager {

  constructor(context: Context, orientation: Int, reverseLayout: Boolean) :
      super(context, orientation, reverseLayout)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
      super(context, attrs, defStyleAttr, defStyleRes)

  class CenterSmoothScroller : LinearSmoothScroller {
    constructor(context: Context) : super(context) {}

    /**
     * Overridden to compute the dt required to center the given target view.
     */
    override fun calculateDtToFit(
        viewStart : Int,
        viewEnd : Int,
        boxStart : Int,
        boxEnd : Int,
        snapPreference : Int
    ) : Int {
      // This is the box midpoint minus the view midpoint, and snapPreference is ignored; e.g. box
      // 0..1000 and view 100..300 give 500 - 200 = 300, moving the view 300 pixels toward the
      // center.
      return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }
  }

  override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
    val centerSmoothScroller = CenterSmoothScroller(recyclerView.context)
    centerSmoothScroller.targetPosition = position
    startSmoothScroll(centerSmoothScroller)
  }
}
