/*
 * Keeps only the largest 4-connected foreground region that has at least minArea pixels.
 * keepLargestRegion flood-fills each region to background while recording its pixels, then
 * repaints the kept region as foreground. If no region qualifies, no foreground remains.
 */
package obtato

import java.util.ArrayDeque

class LargestRegionFiller(
    private val pixels: IntArray,
    private val width: Int,
    private val height: Int,
    private val minAreaPercent: Float,
    private val foregroundColor: Int,
    private val backgroundColor: Int
) : ImageRaster(width, height) {
    private val pending: ArrayDeque<Pair<Int, Int>> = ArrayDeque()
    private var largestRegion = emptyList<Pair<Int, Int>>()
    private var currentRegion = mutableListOf<Pair<Int, Int>>()
    /**
     * minAreaPercent scales the pixel count directly: a 100x100 image with 0.05 gives 500.0.
     */
    private val minArea = width * height * minAreaPercent

    private fun fillRegion(x: Int, y: Int) {
        pending.add(x to y)
        while (pending.isNotEmpty()) {
            val (x, y) = pending.pollFirst()
            if (isInsideForeground(x, y)) {
                setPixel(pixels, x, y, backgroundColor)
                currentRegion.add(x to y)
                // Neighbours are queued without checks; the test on removal rejects out-of-range,
                // non-foreground and already recoloured pixels.
                pending.add(x - 1 to y)
                pending.add(x + 1 to y)
                pending.add(x to y - 1)
                pending.add(x to y + 1)
            }
        }
    }

    private fun isInsideForeground(x: Int, y: Int): Boolean {
        return x >= 0 && x < width && y >= 0 && y < height && getPixel(pixels, x, y) == foregroundColor
    }

    fun keepLargestRegion() {
        pixels.mapIndexed { i, _ -> i }.forEach {
            if (pixels[it] != foregroundColor)
                return@forEach

            val x = it % width
            val y = it / width

            fillRegion(x, y)
            // Strictly greater keeps the earlier region on a tie. The copy is needed because
            // currentRegion is cleared next.
            if (currentRegion.size > largestRegion.size && currentRegion.size >= minArea) {
                largestRegion = currentRegion.toMutableList()
            }
            currentRegion.clear()
        }

        largestRegion.forEach { setPixel(pixels, it.first, it.second, foregroundColor) }
    }
}
