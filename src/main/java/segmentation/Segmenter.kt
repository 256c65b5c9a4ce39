/*
 * Produces a white-on-transparent mask for an input bitmap. segment letterboxes the image to the
 * model's input size, runs the model through the given runner, and hands the label mask to the
 * SmoothMaskProcessor with preprocessing on. It then center-crops and scales the result back to
 * the input's aspect ratio. runModel closes the runner before returning.
 */
package segmentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.graphics.scale
import androidx.core.graphics.withSave
import com.garviria.common.CBSize
import com.garviria.util.debug.recordException
import kotlin.math.min

class Segmenter(
    private val smoothMaskProcessor: SmoothMaskProcessor = MaskContourProcessor()
) {

    /**
     * letterbox the input image
     */
    private fun resizeInput(
        bitmap: Bitmap,
        width: Int,
        height: Int
    ): Bitmap {
        return bitmap.letterbox(width, height)
    }

    private fun runModel(
        tfLiteFacade: TfLiteRunner<*>,
        posedResizedBitmap: Bitmap
    ): Bitmap {
        // Any exception is recorded and replaced by an empty bitmap of the same size, so a model
        // failure yields a blank mask; close runs either way.
        return try {
            tfLiteFacade.loadBitmap(posedResizedBitmap)
            tfLiteFacade.run()
            val result = Bitmap.createBitmap(
                posedResizedBitmap.width,
                posedResizedBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            // Label 0 becomes transparent and any other label white. The label at (w, h) goes to
            // pixel x = h, y = w, so the first output index acts as the row.
            for (w in 0 until posedResizedBitmap.width) {
                for (h in 0 until posedResizedBitmap.height) {
                    val label = tfLiteFacade.getLabelAt(w, h)
                    if (label == 0) {
                        result.setPixel(h, w, Color.TRANSPARENT)
                    } else {
                        result.setPixel(h, w, Color.WHITE)
                    }
                }
            }
            result
        } catch (e: Exception) {
            recordException(e)
            Bitmap.createBitmap(
                posedResizedBitmap.width,
                posedResizedBitmap.height,
                Bitmap.Config.ARGB_8888
            )
        } finally {
            tfLiteFacade.close()
        }
    }

    private fun Bitmap.letterbox(dstWidth: Int, dstHeight: Int): Bitmap {
        // The smaller factor makes the whole image fit: 1026 × 513 into 513 × 513 gives ratio 0.5,
        // a 513 × 256.5 image, dx 0 and dy 128.25.
        val ratio = min(
            dstWidth / width.toFloat(),
            dstHeight / height.toFloat()
        )
        val imageWidth = width * ratio
        val imageHeight = height * ratio
        val dx = (dstWidth - imageWidth) / 2f
        val dy = (dstHeight - imageHeight) / 2f

        val letterbox = Bitmap.createBitmap(
            dstWidth,
            dstHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(letterbox)

        canvas.withSave {
            canvas.translate(dx, dy)
            canvas.scale(ratio, ratio)
            // todo filter
            canvas.drawBitmap(this@letterbox, 0f, 0f, null)
        }

        return letterbox
    }

    /**
     * 裁減成指定的長寬尺寸, 並保持圖片比例 (先將原圖依比例縮放，然後裁減出以圖片中心點為中心的指定大小區域)
     */
    private fun cropSquare(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        // Scales to a size × size square regardless of aspect, then cuts out the centered target.
        // For 1026 × 513 the 513 mask becomes 1026 × 1026 and rows 256 to 768 are kept, which is
        // the band that letterbox filled.
        val size = maxOf(targetWidth, targetHeight)
        val resized = bitmap.scale(size, size)
        return Bitmap.createBitmap(
            resized,
            if (size > targetWidth) ((size - targetWidth) / 2) else 0,
            if (size > targetHeight) ((size - targetHeight) / 2) else 0,
            targetWidth,
            targetHeight
        )
    }

    /**
     * 1. 縮放成指定大小
     */
    private fun scaleMask(targetSize: Int, originalSize: CBSize, bitmapToScale: Bitmap): Bitmap {
        // -1 keeps the input's own size; otherwise targetSize becomes the larger side, e.g. 1000
        // with aspectRatio 2 gives 1000 × 500.
        return if (targetSize == -1) {
            cropSquare(bitmapToScale, originalSize.width, originalSize.height)
        } else {
            val aspectRatio = originalSize.aspectRatio
            if (aspectRatio > 1) {
                cropSquare(bitmapToScale, targetSize, (targetSize / aspectRatio).toInt())
            } else {
                cropSquare(bitmapToScale, (targetSize * aspectRatio).toInt(), targetSize)
            }
        }
    }

    /**
     * 1. Resize image
     * 2. Run segmentation model
     * 3. Fill holes in the mask
     * 4. Remove noise in the mask
     * 5. Get contour of the mask
     * 6. Scale the mask
     */
    fun segment(
        inputBitmap: Bitmap,
        tfLiteFacade: TfLiteRunner<*>,
        maskSize: Int
    ): SegmentationResult {
        val processedInput = inputBitmap
            .let { resizeInput(it, tfLiteFacade.imageModelConfig.imageWidth, tfLiteFacade.imageModelConfig.imageHeight) }
        val mask = runModel(tfLiteFacade, processedInput)
        val (processedMask, contour) = smoothMaskProcessor.findBitmapContour(mask, true)
        val size = CBSize(inputBitmap.width, inputBitmap.height)
        val finalMask = scaleMask(maskSize, size, processedMask)
        return SegmentationResult(
            bitmap = finalMask,
            hasIsland = contour.points.isNotEmpty()
        )
    }

    companion object

}
