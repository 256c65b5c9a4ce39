/*
 * Contract for reducing a list of points to fewer points.
 */
package geometry.simplify

import android.graphics.Point

interface PointSimplifier {

  fun simplify(points: List<Point>): List<Point>

}
