package app.eyedropper

import android.graphics.PointF
import android.graphics.Rect

/**
 * Modify [rect] so it's center equals [center] and has half side length equals [radius].
 * @param rect the rectangle needs to update
 * @param center The position needs to set as center of the [rect].
 * @param radius The radius of [rect]
 */
fun centerRectOn(rect: Rect, center: PointF, radius: Int) {
    rect.setRectBounds(center, radius)
}

/**
 * Truncation toward zero; e.g. center (10.7, 5.2) with radius 3 gives (7, 2, 13, 8).
 */
private fun Rect.setRectBounds(center: PointF, radius: Int) {
    left = center.x.toInt() - radius
    top = center.y.toInt() - radius
    right = center.x.toInt() + radius
    bottom = center.y.toInt() + radius
}
