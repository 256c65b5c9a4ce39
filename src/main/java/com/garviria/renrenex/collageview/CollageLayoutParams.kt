/*
 * Layout params that place a child on a grid inside its parent. computeX and computeY divide the
 * parent's size, minus the insets, into grid cells and multiply by the grid coordinate.
 */
package com.garviria.renrenex.collageview

import android.widget.FrameLayout
import com.garviria.common.CBRect

class CollageLayoutParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height) {
  private var gridWidth: Int = 0
  private var gridHeight: Int = 0
  private var gridX: Int = 0
  private var gridY: Int = 0
  private var insets = CBRect.NullRect

  fun getGridHeight(): Int {
    return gridHeight
  }

  fun getGridWidth(): Int {
    return gridWidth
  }

  fun computeX(parentWidth: Int): Int {
    // If either value is zero, it returns 0, so an unset grid or an unmeasured parent puts the
    // child at the origin.
    if (parentWidth == 0 || gridWidth == 0) return 0
    val insetsWidths = insets.left + insets.right
    // For example, a parent of 1000 with insets 10 and 10, gridWidth 10 and gridX 3 gives 3 * 98 -
    // 10 = 284.
    return (gridX * ((parentWidth - insetsWidths).toFloat() / gridWidth) - insets.left).toInt()
  }

  fun computeY(parentHeight: Int): Int {
    if (parentHeight == 0 || gridHeight == 0) return 0
    val insetsHeights = insets.top + insets.bottom
    return (gridY * ((parentHeight - insetsHeights).toFloat() / gridHeight) - insets.top).toInt()
  }

  fun setInsets(insets: CBRect) {
    this.insets = insets
  }

  fun setGridHeight(gridHeight: Int) {
    this.gridHeight = gridHeight
  }

  fun setGridWidth(gridWidth: Int) {
    this.gridWidth = gridWidth
  }

  fun setGridX(gridX: Int) {
    this.gridX = gridX
  }

  fun setGridY(gridY: Int) {
    this.gridY = gridY
  }
}
