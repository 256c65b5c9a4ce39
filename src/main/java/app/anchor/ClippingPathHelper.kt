package app.anchor

import com.garviria.common.CBPointF
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel

object ClippingPathHelper {

    /**
     * Coordinates are normalized to 0..1, so a point within 5% of a side counts as on that edge.
     */
    private val epsilon = 5e-2f

    /**
     * Corners run clockwise from top-left (y grows downward); indices into this order wrap with %
     * 4.
     */
    private val corners = arrayListOf(
        CBPointF(0f, 0f),
        CBPointF(1f, 0f),
        CBPointF(1f, 1f),
        CBPointF(0f, 1f)
    )

    fun collectBoundaryPoints(start: CBPointF, end: CBPointF): List<CBPointF> {
        val boundaryPoints = ArrayList<CBPointF>()
        // Exact comparisons, so end must already be snapped. The walk begins at the next clockwise
        // corner along end's edge.
        var i = when {
            end.y == 0f -> 1
            end.y == 1f -> 3
            end.x == 0f -> 0
            end.x == 1f -> 2
            else -> 0
        }

        //Skip the corner that the end point already sits on
        if (end.x == corners[i].x && end.y == corners[i].y) {
            i = (i + 1) % 4
        }

        // Example: end (0.5,0), start (1,0.5). This adds (1,0), then stops at (1,1)–(1,0), the
        // right edge holding start. At most four corners.
        for (j in corners.indices) {
            val nextIndex = (i + j) % corners.size
            val previousIndex = (nextIndex - 1 + corners.size) % corners.size
            val nextCorner = corners[nextIndex]
            val previousCorner = corners[previousIndex]

            //If the current and previous corners are on the same edge as start point, then stop
            if (nextCorner.x == previousCorner.x && nextCorner.x == start.x) break
            if (nextCorner.y == previousCorner.y && nextCorner.y == start.y) break
            boundaryPoints.add(corners[nextIndex])
        }
        return boundaryPoints
    }

    /**
     * A null point falls back to the bottom-right corner.
     */
    fun snapToEdge(point: CBPointF?): CBPointF {
        point ?: return CBPointF(1f, 1f)

        val top = point.y
        val bottom = 1f - point.y
        val right = 1f - point.x
        val left = point.x
        val minDistance = minOf(top, bottom, right, left)

        var snapX = point.x
        var snapY = point.y

        // Only the nearest side snaps, and only one coordinate moves. On ties top wins, then
        // bottom, right, left. Example: (0.97,0.5) becomes (1,0.5).
        when {
            minDistance == top && minDistance < epsilon -> snapY = 0f
            minDistance == bottom && minDistance < epsilon -> snapY = 1f
            minDistance == right && minDistance < epsilon -> snapX = 1f
            minDistance == left && minDistance < epsilon -> snapX = 0f
        }

        return CBPointF(snapX, snapY)
    }

    fun getClippingPoints(clippingPath: ClippingPathModel?): List<CBPointF> {
        clippingPath ?: return emptyList()
        val points = clippingPath.mutablePoints()
        val type = clippingPath.points()

        // If the path starts and ends on different edges of the canvas
        if (spansTwoEdges(type)) {
            val start = points[0]
            val end = points[points.size - 1]

            // Snap start and end points to the nearest edge
            val snappedStart = snapToEdge(start)
            val snappedEnd = snapToEdge(end)

            // fill points between end point and start point
            if (start != snappedStart) points.add(0, snappedStart)
            if (end != snappedEnd) points.add(snappedEnd)
            points.addAll(collectBoundaryPoints(snappedStart, snappedEnd))
        }
        return points
    }

    enum class Edge { NONE, RIGHT, LEFT, TOP, BOTTOM }

    // Determines which edge of the canvas the point is on, if any
    fun getEdge(point: CBPointF?): Edge {
        point ?: return Edge.NONE
        val right = 1f - point.x
        if (right < epsilon) return Edge.RIGHT
        // The order matters near corners: (0.98,0.01) reports RIGHT, not TOP.
        if (point.x < epsilon) return Edge.LEFT
        if (1f - point.y < epsilon) return Edge.BOTTOM
        if (point.y < epsilon) return Edge.TOP
        return Edge.NONE
    }

    // Determines if starting point and ending point are on different edges
    fun spansTwoEdges(points: List<CBPointF>): Boolean {
        // Fewer than two points cannot span edges.
        if (points.isEmpty() || points.size < 2) return false
        val startPoint = points[0]
        val endPoint = points[points.size - 1]

        val startEdge = getEdge(startPoint)
        val endEdge = getEdge(endPoint)

        return startEdge != Edge.NONE && endEdge != Edge.NONE && startEdge != endEdge
    }

}
