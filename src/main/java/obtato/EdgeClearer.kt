/*
 * Erodes the foreground: any foreground pixel with a background pixel inside a three-pixel window
 * with clipped corners is set to background. clearEdges gathers all such pixels before writing any
 * of them, so pixels cleared in this pass cause no further clearing.
 */
package obtato

import kotlin.math.ceil

class EdgeClearer(
    private val pixels: IntArray,
    private val width: Int,
    private val height: Int,
    private val foregroundColor: Int,
    private val backgroundColor: Int
) : ImageRaster(width, height) {

    private fun collectEdgePixels(distance: Int, rawImage: IntArray, index: Int): List<Pair<Int, Int>> {
        // Only foreground pixels are candidates; any other pixel returns an empty list.
        if (rawImage[index] != foregroundColor)
            return emptyList()

        val x = index % width
        val y = index / width

        // With distance 3 this is ceil(1.5) - 1 = 1.0, which cuts three cells from each corner of
        // the 7x7 square and leaves 37. For example, the top-left corner drops (x-3, y-3), (x-3,
        // y-2) and (x-2, y-3).
        val erosion = ceil(distance / 2f) - 1


        val result = mutableListOf<Pair<Int, Int>>()

        for (m in x - distance .. x + distance) {
            for (n in y - distance .. y + distance) {
                if (m >= 0 && n >= 0 && m == x - distance && n == y - distance) continue
                else if (m >= 0 && n >= 0  && m < x - distance + erosion && n <= y - distance + erosion) continue
                else if (m >= 0 && n >= 0 && m <= x - distance + erosion && n < y - distance + erosion) continue

                else if (m < width && n >= 0 && m == x + distance && n == y - distance) continue
                else if (m < width && n >= 0 && m > x + distance - erosion && n <= y - distance + erosion) continue
                else if (m < width && n >= 0 && m >= x + distance - erosion && n < y - distance + erosion) continue

                else if (m >= 0 && n < height && m == x - distance && n == y + distance) continue
                else if (m >= 0 && n < height && m < x - distance + erosion && n >= y + distance - erosion) continue
                else if (m >= 0 && n < height && m <= x - distance + erosion && n > y + distance - erosion) continue

                else if (m < width && n < height && m == x + distance && n == y + distance) continue
                else if (m < width && n < height && m > x + distance - erosion && n >= y + distance - erosion) continue
                else if (m < width && n < height && m >= x + distance - erosion && n > y + distance - erosion) continue

                // Window cells outside the image are skipped here, so the image border does not
                // count as background.
                if (m in 0 until width && n in 0 until height && getPixel(rawImage, m, n) == backgroundColor) {
                    result.add(x to y)
                    // The break leaves only the inner loop, so the same point can be added once
                    // per column; clearEdges removes the repeats with toSet.
                    break
                }
            }
        }

        return result
    }

    fun clearEdges() {
        val edgePixels = mutableListOf<Pair<Int, Int>>()
        pixels.forEachIndexed { index, _ ->
            edgePixels.addAll(collectEdgePixels(3, pixels, index))
        }

        edgePixels.toSet().forEach {
            setPixel(pixels, it.first, it.second, backgroundColor)
        }
    }
}
