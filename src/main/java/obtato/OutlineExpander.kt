/*
 * Dilates the foreground: every non-foreground pixel inside a radius-4 window with clipped corners
 * around a foreground pixel is painted foreground. expandOutline collects all targets from the
 * unchanged array before writing, so newly painted pixels do not spread further in the same call.
 */
package obtato

import kotlin.math.ceil

class OutlineExpander(
    private val pixels: IntArray,
    private val width: Int,
    private val height: Int,
    private val foregroundColor: Int,
    private val backgroundColor: Int
) : ImageRaster(width, height) {
    private var radius: Int = 4

    private fun collectNeighbors(distance: Int, rawImage: IntArray, index: Int): List<Pair<Int, Int>> {
        // Only foreground pixels act as centres; any other pixel contributes nothing.
        if (rawImage[index] != foregroundColor)
            return emptyList()

        val x = index % width
        val y = index / width

        // With radius 4 this is ceil(2.0) - 1 = 1.0, so each corner of the 9x9 square loses three
        // cells and 69 remain. For example, the top-left corner drops (x-4, y-4), (x-4, y-3) and
        // (x-3, y-4).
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

                // This records each matching neighbour itself, with no break, unlike EdgeClearer,
                // which records the centre.
                if (m in 0 until width && n in 0 until height && getPixel(rawImage, m, n) != foregroundColor) {
                    result.add(m to n)
                }
            }
        }

        return result
    }

    fun expandOutline() {
        val tempImage = mutableListOf<Pair<Int, Int>>()
        pixels.forEachIndexed { index, _ ->
            tempImage.addAll(collectNeighbors( radius, pixels, index))
        }

        // toSet removes cells reached from several foreground pixels, so each is painted only
        // once.
        tempImage.toSet().forEach{
            setPixel(pixels, it.first, it.second, foregroundColor)
        }
    }
}
