package com.garviria.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import com.garviria.util.android.ext.rotateByDegrees
import com.garviria.util.config.AppConstants
import com.garviria.util.file.FileUtils
import app.util.tryOrNull
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object BitmapLoader {
    /**
     * Decode [file] to Bitmap, automatically rotate Bitmap's degree if necessary.
     *
     * @param file the file need to decode to Bitmap
     * @param context for querying the image orientation
     * @param preferredSize target width used to compute the sample size to save memory.
     * @return Bitmap decoded from [file]
     */
    fun decodeFile(file: File, context: Context, preferredSize: Int?): Bitmap {
        var inputStream: InputStream? = FileInputStream(file)
        var bitmap: Bitmap? = null
        try {
            // The bounds-only pass reads just the header to get the width. It consumes the stream,
            // so a fresh one is opened below.
            val sampleSize: Int = preferredSize?.let {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, options)
                inputStream?.close()
                return@let calculateInSampleSize(options.outWidth, it)
            } ?: 1

            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize
            options.inPreferredConfig = AppConstants.BITMAP_CONFIG

            // The reassigned stream is the one closed in finally.
            inputStream = FileInputStream(file)
            // !! turns a null decode result into an exception, which is wrapped below.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)!!.rotateByDegrees(
                orientationFromUri(context, Uri.fromFile(file))
            )
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) {
                System.gc()
            }
            // Every failure, OutOfMemoryError included, surfaces as an IOException carrying the
            // original stack trace.
            throw IOException(
                "Load image fail : $e"
            ).apply { stackTrace = e.stackTrace }
        } finally {
            FileUtils.closeQuietly(inputStream)
        }

        return bitmap!!
    }

    fun decodeBytes(imageBytes: ByteArray, config: Bitmap.Config): Bitmap {
        return decodeBytesSampled(imageBytes, config)
    }

    /**
     * Decode [imageBytes] to [Bitmap] with [config] or downsample if [preferredSize] is specified.
     */
    fun decodeBytesSampled(
        imageBytes: ByteArray,
        config: Bitmap.Config,
        preferredSize: Int? = null,
    ): Bitmap {
        val opts = BitmapFactory.Options()
        // A null or non-positive preferredSize decodes at full size.
        if (preferredSize != null && preferredSize > 0) {
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, opts)
            val outWidth = opts.outWidth
            // Must be reset, or the second decode would return only the bounds.
            opts.inJustDecodeBounds = false
            opts.inSampleSize = calculateInSampleSize(outWidth, preferredSize)
        }
        opts.inPreferredConfig = config
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, opts)
    }

    fun exifRotation(filePath: String?): Int {
        if (filePath == null || filePath.isEmpty()) return 0

        val orientation: Int = try {
            ExifInterface(filePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
        } catch (e: IOException) {
            // An unreadable file counts as no rotation.
            return 0
        }

        // Flipped and transposed orientations map to 0; only pure rotations are reported.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    fun orientationFromUri(context: Context, uri: Uri): Int {
        // Any failure during the query yields 0.
        return tryOrNull {
            context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.ORIENTATION),
                null,
                null,
                null
            ).use {
                // The MediaStore column is used only when exactly one row comes back. Otherwise
                // the EXIF tag is read from uri.path.
                if (it != null && it.count == 1 && it.moveToFirst()) {
                    it.getInt(0)
                } else {
                    exifRotation(uri.path)
                }
            }
        } ?: 0
    }

    /**
     * Doubles the sample size while half the width divided by it stays above reqWidth, so the
     * result is always a power of two. For width 4000 and reqWidth 1000: 2000 > 1000 gives 2, then
     * 1000 is not > 1000, so it returns 2.
     */
    fun calculateInSampleSize(width: Int, reqWidth: Int): Int {
        var inSampleSize = 1

        // Zero or negative sizes fall back to 1.
        if (width > 0 && reqWidth > 0) {
            var halfWidth = width / 2
            while (halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Scale [originalBitmap] to the target density.
     *
     * By computing the ratio of the target density to original density,
     * we can obtain the scale factor. Using this scale factor, we can
     * calculate the desired width and height in pixels, and create a
     * scaled bitmap.
     */
    fun scaleToDensity(originalBitmap: Bitmap, context: Context): Bitmap {
        val targetDensity = context.resources.displayMetrics.densityDpi
        val originDensity = originalBitmap.density
        return if (originDensity != targetDensity) {
            // For example, a 160 dpi bitmap on a 480 dpi display gives a factor of 3, so 100×50
            // becomes 300×150.
            val scaleFactor = targetDensity.toFloat() / originDensity
            val desiredWidth = (originalBitmap.width * scaleFactor).toInt()
            val desiredHeight = (originalBitmap.height * scaleFactor).toInt()
            // Scale the bitmap to the target density
            Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true).apply {
                // Set the new bitmap's density to the target density
                density = targetDensity
            }
        } else {
            // Equal densities return the same instance.
            originalBitmap
        }
    }

    /**
     * The scale factor required for an image to fit within a canvas with a margin.
     *
     * @param imageWidth The width of the image in pixels.
     * @param imageHeight The height of the image in pixels.
     * @param canvasWidth The width of the canvas in pixels.
     * @param canvasHeight The height of the canvas in pixels.
     * @param marginRatio The margin as a percentage of the minimum canvas dimension (between 0 and 0.5).
     *
     * @return The scale factor required to fit the image within the canvas.
     */
    fun fitScale(
        imageWidth: Int,
        imageHeight: Int,
        canvasWidth: Int,
        canvasHeight: Int,
        marginRatio: Float
    ): Float {
        require(imageWidth > 0 && imageHeight > 0 && canvasWidth > 0 && canvasHeight > 0)
        // At 0.5 the margins consume the whole smaller canvas dimension, so the result is 0.
        require(0f <= marginRatio && marginRatio <= 0.5f)

        // The margin applies on both sides and is based on the smaller canvas side. Ratio 0.1 on a
        // 1000×800 canvas removes 160 px from each dimension.
        val marginInPx = marginRatio * 2f * minOf(canvasWidth, canvasHeight)

        // The smaller ratio wins, so both dimensions fit. A 500×400 image on that canvas gives
        // min(840/500, 640/400) = 1.6.
        return minOf(
            (canvasWidth - marginInPx) / imageWidth,
            (canvasHeight - marginInPx) / imageHeight
        )
    }
}
