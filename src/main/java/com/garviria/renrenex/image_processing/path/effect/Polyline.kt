package com.garviria.renrenex.image_processing.path.effect

import android.graphics.PointF
import java.util.Vector

/**
 * A model class to store a polyline path represented as a vector of vertices.
 *
 * @property vertices points on the polyline.
 * @property closedContour indicates whether the polyline is a contour (start and end join).
 */
class Polyline(
    var vertices: Vector<PointF>,
    var closedContour: Boolean
)
