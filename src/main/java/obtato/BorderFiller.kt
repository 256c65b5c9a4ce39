/*
 * Turns background areas that are not connected to the image border into foreground.
 * fillFromBorder seeds pending with background pixels on the edges. floodFill then spreads through
 * 4-connected background and marks each pixel it reaches with -10. Finally restoreColors maps the
 * marked pixels to backgroundColor and every other pixel to foregroundColor.
 */
package obtato

class BorderFiller(
    private val pixels: IntArray,
    private val width: Int,
    private val height: Int,
    private val foregroundColor: Int,
    private val backgroundColor: Int
) : ImageRaster(width, height) {
    /**
     * A set, so a pixel queued twice before it is processed is held only once.
     */
    private val pending = mutableSetOf<Pair<Int, Int>>()

    private fun enqueueIfBackground(x: Int, y: Int) {
        if (isBackground(x, y))
            pending.add(x to y)
    }

    private fun isBackground(x: Int, y: Int): Boolean {
        return x in 0..<width && y in 0..<height && getPixel(pixels, x, y) == backgroundColor
    }

    private fun restoreColors() {
        pixels.mapIndexed { index, _ -> index }.forEach {
            // E.g. a foreground ring around one background pixel: the centre is never reached from
            // the border, so it becomes foreground here.
            if (pixels[it] == -10)
                pixels[it] = backgroundColor
            else
                pixels[it] = foregroundColor
        }
    }

    private fun floodFill() {
        while (pending.isNotEmpty()) {
            val pixel = pending.first()
            pending.remove(pixel)
            val (x, y) = pixel
            // Marking first stops the neighbours from queueing this pixel again, because
            // isBackground no longer matches it.
            setPixel(pixels, x, y, -10)

            // Enqueue the neighboring pixels if they are also background colors
            enqueueIfBackground(x - 1, y) // left
            enqueueIfBackground(x + 1, y) // right
            enqueueIfBackground(x, y - 1) // above
            enqueueIfBackground(x, y + 1) // below
        }
    }

    fun fillFromBorder() {
        // Enqueue the border pixels if they are background color
        for (x in 0..<width) {
            enqueueIfBackground(x, 0)
            enqueueIfBackground(x, height - 1)
        }
        for (y in 0..<height) {
            enqueueIfBackground(0, y)
            enqueueIfBackground(width - 1, y)
        }

        floodFill()
        restoreColors()
    }
}
