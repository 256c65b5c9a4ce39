/*
 * Combines the collage scrap and touch-target roles with a point hit test.
 */
package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import com.garviria.renrenex.touch.CTouchTarget

interface ShapeIndexes : CollageScrap, CTouchTarget {
    fun containsPoint(x: Float, y: Float): Boolean
}
