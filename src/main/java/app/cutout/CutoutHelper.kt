/*
 * Finds where the cutout model file should sit under the app's external files directory, and
 * decides whether a bitmap holds enough visible content. The opaque bounding box must span at
 * least 5% of the bitmap's width and of its height, and at least 5% of that box's pixels must have
 * nonzero alpha.
 */
package app.cutout

import android.content.Context
import android.graphics.Bitmap
import ui.color.colorOf
import com.garviria.util.android.ext.getOpaqueBounds
import com.garviria.util.android.ext.toPixelArray

private const val PATH_EXTERNAL_MODELS = "resources//Models"

private const val FILE_NAME_MODEL = "/cutout.tflite"

fun getModelPath(context: Context): String {
    // Throws instead of returning a path when the external directory is unavailable, so callers
    // never receive a partial path.
    val tfliteFile = context.getExternalFilesDir(PATH_EXTERNAL_MODELS)
        ?: throw IllegalStateException("$PATH_EXTERNAL_MODELS not found, make sure mkdir before use it")

    return tfliteFile.absolutePath + FILE_NAME_MODEL
}

fun Bitmap.hasSignificantForeground(): Boolean {
    val opaqueBounds = getOpaqueBounds() ?: return false

    // opaque area too small compared to the bitmap
    if (opaqueBounds.width().toFloat() / width < 0.05) return false
    if (opaqueBounds.height().toFloat() / height < 0.05) return false

    return hasEnoughForegroundPixels()
}

private fun Bitmap.hasEnoughForegroundPixels(): Boolean {
    val minimumPixels = 0.05
    val opaqueBounds = getOpaqueBounds() ?: return false

    var pixelCount = 0
    // Example: a 100x200 opaque box gives a threshold of 1000, so the scan returns true as soon as
    // it counts the 1000th pixel with alpha above zero.
    val thresh = opaqueBounds.width() * opaqueBounds.height() * minimumPixels
    val pixels = toPixelArray()
    for (x in opaqueBounds.left until opaqueBounds.right) {
        for (y in opaqueBounds.top until opaqueBounds.bottom) {
            val pixel = pixels[x + y * width].colorOf().alpha
            if (pixel > 0) {
                pixelCount += 1
                if (pixelCount >= thresh) { return true }
            }
        }
    }
    return false
}
