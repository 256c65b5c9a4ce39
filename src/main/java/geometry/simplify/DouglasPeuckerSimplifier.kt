package geometry.simplify

import android.graphics.Point
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class DouglasPeuckerSimplifier(
  /** epsilon for point simplification algorithm, the larger it is, the more points are removed */
  private val epsilon: Float = 5f
) : PointSimplifier {

  private fun perpendicularDistance(
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
    x0: Float,
    y0: Float
  ): Float {
    val a = -(y2 - y1)
    val b = x2 - x1
    // Distance along the line's normal (a, b). For example, the line (0,0)-(4,0) and the point
    // (2,3) give |3*4| / 4 = 3.
    return abs((x0 - x1) * a + (y0 - y1) * b) / sqrt(
      a * a + b * b
    )
  }

  private fun distance(p1: Point, p2: Point): Float {
    val x = p2.x - p1.x
    val y = p2.y - p1.y
    // Squares are taken in Float so large differences don't overflow Int.
    return sqrt(x.toFloat().pow(2) + y.toFloat().pow(2))
  }

  private fun dot(p1: Point, p2: Point): Float {
    return p1.x.toFloat() * p2.x + p1.y * p2.y
  }

  private fun segmentDistance(p1: Point, p2: Point, point: Point): Float {
    val v = Point(p2.x, p2.y)
    v.offset(-p1.x, -p1.y)

    val w = Point(point.x, point.y)
    w.offset(-p1.x, -p1.y)

    val c1 = dot(w, v)
    // The projection falls before p1. This also catches p1 == p2 (v is zero), so
    // perpendicularDistance never divides by zero.
    if (c1 <= 0) {
      return distance(p1, point)
    }

    val w2 = Point(point.x, point.y)
    w2.offset(-p2.x, -p2.y)
    val c2 = dot(w2, v)
    // The projection falls past p2, so p2 itself is the nearest point of the segment.
    if (c2 >= 0) {
      return distance(p2, point)
    }

    return perpendicularDistance(
      p1.x.toFloat(), p1.y.toFloat(),
      p2.x.toFloat(), p2.y.toFloat(),
      point.x.toFloat(), point.y.toFloat()
    )
  }

  private fun findSplitIndex(points: List<Point>, start: Int, epsilon: Float): Int {
    // Tests each point i against the segment from start to i+1 and returns the first one farther
    // than epsilon. i runs only up to lastIndex - 1.
    for (i in start + 1 until points.lastIndex) {
      val p1 = points[start]
      val p2 = points[i + 1]
      val p = points[i]

      val distance = segmentDistance(p1, p2, p)
      // check whether p deviates more than epsilon from the line between p1 and p2
      if (distance > epsilon) {
        // This is always greater than start, so the simplify loop always advances.
        return i
      }
    }
    // With no deviating point, the path jumps straight to the last point, which ends the simplify
    // loop.
    return points.lastIndex
  }

  /**
   * Simplify the point list.
   */
  override fun simplify(points: List<Point>): List<Point> {
    // A single point yields just itself, and two points yield both.
    if (points.isEmpty()) {
      return points
    }
    val simplePoints = mutableListOf<Point>()
    simplePoints += points.first()

    var i = 0
    while (i < points.lastIndex) {
      val splitIndex = findSplitIndex(points, i, epsilon)
      simplePoints += points[splitIndex]
      i = splitIndex
    }
    return simplePoints
  }

}
