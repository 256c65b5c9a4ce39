/*
 * Turns camera frames into upright bitmaps and saves bitmaps as JPEG files.
 * getCorrectlyRotatedBitmap converts the ImageProxy's image to a Bitmap. rotateBitmap then
 * combines the frame's own rotation with the device orientation angle, and mirrors the result for
 * the front camera. createBitmapFile writes a bitmap through the FileStore and returns its file
 * URI with the bitmap's size. Both public functions are suspending and run their work on
 * Dispatchers.IO.
 */
package app.camera

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.camera.core.ImageProxy

import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.android.ext.toBitmap
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("UnsafeOptInUsageError")
class ImageCaptureHelper(private val fileUtils: FileStore) {

    private fun rotateBitmap(
        isFaceCamera: Boolean,
        bitmap: Bitmap,
        orientation: OrientationLiveData.Orientation,
        imageRotation: Int,
    ): Bitmap {
        // The two cameras read opposite angle columns. LANDSCAPE gives 90 for the front camera and
        // 270 for the back one.
        val orientationAngle =
            if (isFaceCamera) orientation.degree else orientation.degreeHorizontallyFlipped
        // The sum can pass 360, for example 270 + 270 = 540, which the matrix rotates the same as
        // 180.
        val correction = imageRotation + orientationAngle
        val matrix = Matrix().apply {
            setRotate(correction, bitmap.width / 2f, bitmap.height / 2f)
            if (isFaceCamera) {
                // The mirror is applied after the rotation, so the image flips across the already
                // rotated axes.
                postScale(-1f, 1f)
            }
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    suspend fun createBitmapFile(bitmap: Bitmap): ImageInfo = withContext(Dispatchers.IO) {
        val imageFile =
            fileUtils.createBitmapFile(bitmap, FileExtension.Jpeg, StorageScope.Camera)
        ImageInfo("file://${imageFile.absolutePath}", bitmap.width, bitmap.height)
    }

    suspend fun getCorrectlyRotatedBitmap(
        imageProxy: ImageProxy,
        isFrontFacing: Boolean,
        orientation: OrientationLiveData.Orientation,
    ) = withContext(Dispatchers.IO) {
        val image =
            checkNotNull(imageProxy.image?.toBitmap()) { "ImageProxy image is null" }
        rotateBitmap(
            isFaceCamera = isFrontFacing,
            bitmap = image,
            orientation = orientation,
            imageRotation = imageProxy.imageInfo.rotationDegrees
        )
    }
}
