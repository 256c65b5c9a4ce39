/*
 * Turns a row-major boolean mask into a closed outline Path by walking along its edge pixels.
 * traceContour starts from the first filled pixel, found by scanning column by column, and picks a
 * first heading from that pixel's edge-pixel neighbours. It then steps from pixel to pixel, trying
 * a left turn first, until it moves back into the start from the pixel it first left through.
 * toPath simplifies the collected points with the injected PointSimplifier and joins them into a
 * closed Path in mask coordinates. No state is kept between calls, so each toPath call traces
 * again from scratch.
 */
package island.contour

import android.graphics.Path
import android.graphics.Point
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import geometry.simplify.DouglasPeuckerSimplifier
import geometry.simplify.PointSimplifier
import app.cyvozo.IslandShape

/**
 * This class is responsible for tracing an island's contour.
 *
 * Any [Point] returned by methods within this class will be in the mask's local coordinates,
 * with the origin at `[0, 0]`.
 */
internal class ContourTracer(
    private val mask: BooleanArray,
    private val width: Int,
    private val height: Int,
    private val pathOptimizer: PointSimplifier = DouglasPeuckerSimplifier(),
) {

    /**
     * @param islandMask An island's transparency mask. Coordinates within the mask are
     * relative to the mask's origin at `[0, 0]`.
     */
    constructor(
        islandMask: IslandShape,
    ) : this(mask = islandMask.toBooleanArray(), width = islandMask.width, height = islandMask.height)

    /**
     * Walks along the edge pixels, starting at the first filled pixel, until the contour closes.
     */
    private fun traceContour(): List<Point>? {
        // Holds the heading of the last step; angleFrom measures each candidate move against it.
        var startingNeighbor: Direction
        val points = mutableListOf<Point>()

        // An empty mask yields null.
        val startingPoint = findStartPoint() ?: return null
        points += startingPoint

        val neighbors = getFilledNeighbors(startingPoint)

        when (neighbors.size) {
            0 -> {
                // A start with no edge-pixel neighbour in the four axis directions gives no
                // contour.
                return null
            }
            1 -> {
                // The start is treated as entered from the side opposite its lone neighbour; for
                // example, only RIGHT gives the heading LEFT, so lastPoint is that same right
                // neighbour.
                startingNeighbor = neighbors.single().opposite()
            }
            2 -> {
                // For example, [DOWN, RIGHT] gives UP, because RIGHT.angleFrom(UP) is 90; the walk
                // then goes RIGHT first and closes only when it climbs back into the start from
                // the pixel below.
                startingNeighbor = chooseNextNeighbor(
                    previousNeighbor = neighbors.first(),
                    candidateNeighbor = neighbors.last(),
                )
            }
            3 -> {
                val candidates = neighbors.toMutableList()
                // Only the first opposite pair found is acted on, so one direction is dropped:
                // [UP, DOWN, RIGHT] leaves [DOWN, RIGHT], which gives UP.
                removeMatchingPairs(
                    collection = neighbors,
                ) { neighbor1, neighbor2 ->
                    if (neighbor1.opposite() == neighbor2) {
                        candidates.remove(neighbor1)
                        true
                    } else {
                        false
                    }
                }
                startingNeighbor = chooseNextNeighbor(
                    previousNeighbor = candidates.first(),
                    candidateNeighbor = candidates.last(),
                )
            }
            else -> error("this shouldn't happen")
        }

        // The contour is closed when it reaches the starting point coming from this point.
        val lastPoint = Point(startingPoint.x, startingPoint.y).apply { offset(startingNeighbor.opposite().offset.x, startingNeighbor.opposite().offset.y) }

        var currentPoint = startingPoint

        // Find all the points in the contour
        while (true) {
            val neighbors = getFilledNeighbors(currentPoint)

            // minBy keeps the smallest angle, so a left turn (-90) beats going straight (0), which
            // beats a right turn (90), which beats reversing (180).
            val nextNeighbor = neighbors.minBy { it.angleFrom(startingNeighbor) }
            startingNeighbor = nextNeighbor

            val nextPoint = Point(currentPoint.x, currentPoint.y).apply { offset(startingNeighbor.offset.x, startingNeighbor.offset.y) }

            if (closesContour(startingPoint, lastPoint, points, nextPoint, currentPoint)) {
                logDebug(TAG, "contour found with ${points.size} points")
                break
            }

            currentPoint = nextPoint
        }

        return points
    }

    /**
     * Because the scan goes column by column, the result is the topmost filled pixel of the
     * leftmost non-empty column, so the pixels to its left and above it are unfilled.
     */
    private fun findStartPoint(): Point? {
        for (x in 0 until width) {
            for (y in 0 until height) {
                if (isFilled(x, y)) {
                    return Point(x, y)
                }
            }
        }
        return null
    }

    private fun isFilled(
        x: Int,
        y: Int,
    ): Boolean {
        // Coordinates outside the mask read as unfilled, so pixels on the mask border count as
        // edges and neighbour lookups never index outside the array.
        return if (x in 0..width - 1 && y in 0..height - 1) {
            mask[y * width + x]
        } else {
            false
        }
    }

    /**
     * Returns expectedNextNeighbor.
     */
    private fun chooseNextNeighbor(
        previousNeighbor: Direction,
        candidateNeighbor: Direction,
    ): Direction {
        // If the two directions are opposite, a vertical pair gives UP and a horizontal pair gives
        // RIGHT. Otherwise, for example, (LEFT, UP) gives DOWN, because UP.angleFrom(RIGHT) is -90
        // and not 90.
        return when {
            previousNeighbor.opposite() == candidateNeighbor -> {
                // can't tell which direction to go if both pixels are offset from the same edge...
                if (previousNeighbor == Direction.UP || previousNeighbor == Direction.DOWN) {
                    Direction.UP
                } else {
                    Direction.RIGHT
                }
            }
            candidateNeighbor.angleFrom(previousNeighbor.opposite()) == 90 -> {
                previousNeighbor.opposite()
            }
            else -> {
                candidateNeighbor.opposite()
            }
        }
    }

    /**
     * Returns the list of [Direction]s representing all of the
     * neighbors to the input pixel that are edge pixels.
     */
    private fun getFilledNeighbors(point: Point): MutableList<Direction> {
        // Only the four axis neighbours are checked, always in the order UP, DOWN, LEFT, RIGHT;
        // traceContour's use of first() and last() depends on that order.
        val x = point.x
        val y = point.y

        val result = mutableListOf<Direction>()
        if (isEdgePixel(x, y - 1)) {
            result.add(Direction.UP)
        }
        if (isEdgePixel(x, y + 1)) {
            result.add(Direction.DOWN)
        }
        if (isEdgePixel(x - 1, y)) {
            result.add(Direction.LEFT)
        }
        if (isEdgePixel(x + 1, y)) {
            result.add(Direction.RIGHT)
        }
        return result
    }

    private fun isEdgePixel(
        x: Int,
        y: Int,
    ): Boolean {
        // An edge pixel is filled and has at least one unfilled pixel among its eight surrounding
        // pixels, diagonals included, so a lone empty diagonal is enough.
        if (!isFilled(x, y)) {
            return false
        }
        for (i in -1..1) {
            for (j in -1..1) {
                if (i != 0 || j != 0) {
                    // if it is next to a 0 we are on an edge
                    if (!isFilled(x + i, y + j)) return true
                }
            }
        }
        return false
    }

    private fun <T> removeMatchingPairs(
        collection: Collection<T>,
        block: (T, T) -> Boolean,
    ) {
        // toSet keeps insertion order, and the labelled return ends the whole search at the first
        // pair the block accepts, so the block takes effect at most once.
        val copies = collection.toSet()
        for (item1 in copies) {
            copies.forEach { item2 ->
                if (item1 != item2 && block(item1, item2)) return@removeMatchingPairs
            }
        }
    }

    /**
     * Returns null when the mask is empty, when the start pixel has no edge-pixel neighbours, or
     * when simplification leaves fewer than two points.
     */
    fun toPath(): Path? {
        val contour = traceContour()?.let {
            pathOptimizer.simplify(it)
        } ?: return null

        logDebug(TAG, "contour has ${contour.size} points after running RDP")
        if (contour.size < 2) {
            return null
        }

        // Moves to the first point, draws a straight line to each following point in trace order,
        // then closes the shape back to the first point.
        return Path().run {
            val iterator = contour.iterator()
            val first = iterator.next()
            moveTo(first.x.toFloat(), first.y.toFloat())

            while (iterator.hasNext()) {
                first.let {
                    iterator.next().let { secondPoint ->
                        lineTo(secondPoint.x.toFloat(), secondPoint.y.toFloat())
                    }
                }
            }

            close()
            this
        }
    }

    companion object {
        private val TAG = checkTag("ContourFinder2")

        private fun closesContour(
            startingPoint: Point,
            lastPoint: Point,
            points: MutableList<Point>,
            nextPoint: Point,
            currentPoint: Point,
        ): Boolean {
            // The contour closes only on the step from lastPoint into the start; reaching the
            // start from any other pixel appends it again and the walk goes on, so a pixel can
            // appear more than once in the points.
            if (nextPoint == startingPoint && currentPoint == lastPoint) {
                return true
            }
            points.add(nextPoint)
            return false
        }
    }

    /**
     * The direction of an island's contour.
     */
    enum class Direction(val offset: Point) {
        /**
         * Offsets use screen coordinates, where y grows downward, so UP subtracts one from y.
         */
        UP(Point(0, -1)),
        DOWN(Point(0, 1)),
        LEFT(Point(-1, 0)),
        RIGHT(Point(1, 0));

        /**
         * Returns the angle between two values for use in comparison for contour checking
         */
        fun angleFrom(previousSelectedNeighbor: Direction): Int {
            // The value measures the turn from the previous heading, as seen on screen with y
            // pointing down: 0 means straight on, 180 a reversal, -90 a left turn and 90 a right
            // turn; for example, heading UP and then moving LEFT gives -90.
            return when {
                previousSelectedNeighbor == UP && this == UP -> 0
                previousSelectedNeighbor == UP && this == RIGHT -> 90
                previousSelectedNeighbor == UP && this == DOWN -> 180
                previousSelectedNeighbor == UP && this == LEFT -> -90
                previousSelectedNeighbor == DOWN && this == DOWN -> 0
                previousSelectedNeighbor == DOWN && this == RIGHT -> -90
                previousSelectedNeighbor == DOWN && this == UP -> 180
                previousSelectedNeighbor == DOWN && this == LEFT -> 90
                previousSelectedNeighbor == LEFT && this == LEFT -> 0
                previousSelectedNeighbor == LEFT && this == UP -> 90
                previousSelectedNeighbor == LEFT && this == RIGHT -> 180
                previousSelectedNeighbor == LEFT && this == DOWN -> -90
                previousSelectedNeighbor == RIGHT && this == RIGHT -> 0
                previousSelectedNeighbor == RIGHT && this == DOWN -> 90
                previousSelectedNeighbor == RIGHT && this == LEFT -> 180
                previousSelectedNeighbor == RIGHT && this == UP -> -90
                else -> error("this shouldn't happen")
            }
        }

        fun opposite(): Direction {
            return when (this) {
                UP -> DOWN
                DOWN -> UP
                LEFT -> RIGHT
                RIGHT -> LEFT
            }
        }
    }
}
