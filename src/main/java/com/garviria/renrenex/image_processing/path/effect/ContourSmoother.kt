package com.garviria.renrenex.image_processing.path.effect

import android.graphics.PointF

/**
 * Smooths a closed contour and then drops the points that add no turn to it.
 */
class ContourSmoother {

    /**
     * Averages each point with its neighbours, then keeps only the points where the contour turns,
     * spaced at least [smooth] apart. Contours of fewer than four points are returned as they are.
     */
    fun smooth(contours: ArrayList<PointF>, smooth: Float): ArrayList<PointF> {
        if (contours.size < 4) return ArrayList(contours)
        val smoothed = PathEffectUtils.pointSmoothing(contours, closedContour = true)
        return PathEffectUtils.pointsDownsampling(smoothed, lengthConstraint = smooth)
    }
}
