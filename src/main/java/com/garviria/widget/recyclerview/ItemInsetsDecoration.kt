package com.garviria.widget.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * dynamic getItemOffsets define
 */
class ItemInsetsDecoration(private val top: Int, private val left: Int, private val bottom: Int, private val right: Int
): RecyclerView.ItemDecoration() {

  /**
   * Each side gets a quarter of [margin].
   */
  constructor(margin: Int): this(margin / 4, margin / 4, margin / 4, margin / 4)

  /**
   * Each side gets half of the margin given for its direction.
   */
  constructor(horizontalMargin: Int, verticalMargin: Int) : this(
    verticalMargin / 2,
    horizontalMargin / 2,
    verticalMargin / 2,
    horizontalMargin / 2
  )

  /**
   * Both secondary constructors use integer division, e.g. margin 10 gives 2 per side, so
   * neighbours sit 4 apart.
   */
  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    outRect.top = top
    outRect.right = right
    outRect.bottom = bottom
    outRect.left = left
  }
}
