/*
 * Traces a contour through the pixel array and modifies the array in place. traceContour picks the
 * first pixel that isValidNext accepts, scanning columns left to right and each column top to
 * bottom. It extends forward from the last point using findNextPoint's clockwise order, then
 * backward from the first point using the reversed order. Each accepted point is written as 20,
 * which keeps the edge tests from accepting it again unless foregroundColor is 20.
 */
package obtato

import com.garviria.common.CBPointF
import java.util.ArrayDeque

class ContourTracer(
    private val pixels: IntArray,
    private val width: Int,
    private val height: Int,
    private val foregroundColor: Int,
    private val backgroundColor: Int
) : ImageRaster(width, height) {
    private val contour: ArrayDeque<CBPointF> = ArrayDeque()

    /**
     * Returns the first of the eight neighbours that isValidNext accepts, with (x, y) passed as
     * the previous point. The search runs clockwise from above, or anticlockwise from top-left
     * when reversed, and returns null if no neighbour is accepted.
     */
    private fun findNextPoint(x: Int, y: Int, reverse: Boolean): CBPointF? {
        val m = x
        val n = y

        val directions = listOf(
            x to n - 1,   // Up
            x + 1 to n - 1,   // Top right
            x + 1 to n,   // Right
            x + 1 to n + 1,   // Bottom right
            x to n + 1,   // Down
            x - 1 to n + 1,   // Bottom left
            x - 1 to n,   // Left
            x - 1 to n - 1    // Top left
        )
        val orderedDirections = if (reverse) directions.reversed() else directions

        for (point in orderedDirections) {
            val nextX = point.first
            val nextY = point.second
            if (isValidNext(nextX, nextY, m, n)) {
                return CBPointF(nextX.toFloat() , nextY.toFloat())
            }
        }
        return null
    }

    private fun isNoPrevious(prevX: Int) = prevX == -1

    private fun isEdgePixel(x: Int, y: Int): Boolean {
        return getPixel(pixels, x, y) == foregroundColor && (x == 0 || x == width - 1 || y == 0 || y == height - 1)
    }

    private fun isValidNext(x: Int, y: Int, prevX: Int, prevY: Int): Boolean {
        // Out-of-range coordinates are rejected first. A step-edge match is tried next, and a
        // foreground pixel on the image border is the fallback.
        return x in 0..(width - 1) && y in 0..(height - 1) && (if (isDiagonalStep(x, y, prevX, prevY)) true else isEdgePixel(x, y))
    }

    private fun isStepEdge(x: Int, y: Int): Boolean {
        val diff = foregroundColor - backgroundColor
        val current = getPixel(pixels, x, y)
        val left = getPixel(pixels, x - 1, y)
        val right = getPixel(pixels, x + 1, y)
        val top = getPixel(pixels, x, y - 1)
        val bottom = getPixel(pixels, x, y + 1)
        // True when the pixel exceeds any 4-neighbour by exactly foregroundColor -
        // backgroundColor, e.g. a 255 pixel next to a 0 pixel when those are the colours.
        return current - left == diff || current - top == diff || current - right == diff || current - bottom == diff
    }


    /**
     * Detect diagonal step
     * */
    private fun isDiagonalStep(x: Int, y: Int, prevX: Int, prevY: Int) : Boolean {
        // The seed search passes -1 as the previous x, so only the pixel's own neighbours are
        // tested.
        if (isNoPrevious(prevX)) {
            return isStepEdge(x, y)
        } else {
            val diagonalStep = x != prevX && y != prevY

            val current = getPixel(pixels, x, y)
            val prev = getPixel(pixels, prevX, prevY)

            fun left(x: Int, y: Int) = getPixel(pixels, x - 1, y)
            fun right(x: Int, y: Int) = getPixel(pixels, x + 1, y)
            fun up(x: Int, y: Int) = getPixel(pixels, x, y - 1)
            fun down(x: Int, y: Int) = getPixel(pixels, x, y + 1)


            // A diagonal step compares both pixels with the same neighbour of the current pixel. A
            // straight step compares the previous pixel with its own neighbour in that direction.
            // The previous side must differ by 20 - backgroundColor, as a point already written as
            // 20 beside background does.
            fun check(neighbor: (Int, Int) -> Int): Boolean {
                return if (diagonalStep)
                    (current - neighbor(x, y)) == foregroundColor - backgroundColor
                            && (prev - neighbor(x, y)) == 20 - backgroundColor
                else (current - neighbor(x, y)) == foregroundColor - backgroundColor
                        && (prev - neighbor(prevX, prevY)) == 20 - backgroundColor
            }

            return (check(::left)
                    || check(::right)
                    || check(::up)
                    || check(::down))
        }
    }

    /**
     * Any index the array rejects yields backgroundColor. Since the index is y * width + x, this
     * happens only when that flat index leaves the array.
     */
    override fun getPixel(pixels: IntArray, x: Int, y: Int): Int {
        return try {
            pixels[y * width + x]
        } catch (e: Exception) {
            backgroundColor
        }
    }

    fun traceContour(): List<CBPointF> {
        // find the first edge point
        for (m in 0..<width) {
            for (n in 0..<height) {
                if (isValidNext(m, n, -1, -1)) {
                    contour.add(CBPointF(m.toFloat(), n.toFloat()))
                    setPixel(pixels, m, n, 20)
                    break
                }
            }
            if (contour.isNotEmpty()) break
        }

        if (contour.isEmpty()) return emptyList()


        // find the following point
        val start = contour.first()

        do {
            val currentPoint = contour.last()
            val startX = currentPoint.x.toInt()
            val startY = currentPoint.y.toInt()

            val nextPoint = findNextPoint(startX, startY, false)
            // The forward pass stops when it returns to the start point or finds no accepted
            // neighbour.
            if (nextPoint != null && start != nextPoint) {
                contour.addLast(nextPoint.copy())
                setPixel(pixels, nextPoint.x.toInt(), nextPoint.y.toInt(), 20)
            } else {
                break
            }
        } while (true)

        // This pass has no start-point check and ends only when no neighbour is accepted.
        do {
            val currentPoint = contour.first()
            val startX = currentPoint.x.toInt()
            val startY = currentPoint.y.toInt()

            val nextPoint = findNextPoint(startX, startY, true)
            if (nextPoint != null) {
                contour.addFirst(nextPoint.copy())
                setPixel(pixels, nextPoint.x.toInt(), nextPoint.y.toInt(), 20)
            } else {
                break
            }

        } while (true)

        return contour.toList()
    }
}
