/*
 * Base for the raster classes: pixel (x, y) sits at row-major index y * width + x.
 */
package obtato

abstract class ImageRaster(private val width: Int, private val height: Int) {
    protected open fun getPixel(pixels: IntArray, x: Int, y: Int): Int = pixels[y * width + x]
    protected open fun setPixel(pixels: IntArray, x: Int, y: Int, color: Int) {
        pixels[y * width + x] = color
    }
}
