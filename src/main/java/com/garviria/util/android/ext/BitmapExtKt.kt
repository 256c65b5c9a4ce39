package com.garviria.util.android.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Base64
import android.util.Size
import app.util.isEven
import app.util.isOdd
import com.garviria.common.CBRect
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logError
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.IntBuffer
import kotlin.math.max
import math.MathUtils
import ui.color.ArgbColor
import ui.color.colorOf

private val opaqueBlackColor = Color.parseColor("#FF000000")

/*
 * Make sure the bitmap size does not surpass the maximum size allowed.
 */
fun Bitmap.downscaleToLimit(): Bitmap {
    // Uses >=, so a side exactly equal to maxBitmapSize also triggers downscaling.
    val shouldDownscaleDueToMaxDimensions = width >= maxBitmapSize ||
            height >= maxBitmapSize
    val shouldDownscaleDueToSize = byteCount > maxSizeBytes
    if (shouldDownscaleDueToMaxDimensions || shouldDownscaleDueToSize) {
        // Shrink image size by 2^n while still bigger than destination
        var pow2Scale = 1f
        if (shouldDownscaleDueToMaxDimensions) {
            val scale = maxBitmapSize.toFloat() / maxOf(width, height)
            // pow2Scale becomes 1/2^n, with n taken from log2(1/scale) through
            // MathUtils.roundUpToInt, so the shrink is a power of two at least as strong as scale.
            pow2Scale /= Math.pow(
                2.0,
                MathUtils.roundUpToInt(MathUtils.logBase(1f / scale, 2f)).toDouble()
            ).toFloat()
        }
        // Halve the scale until the byte size fits the limit
        var scale = 1f
        // Byte count grows with the square of the linear scale. For example, 200 MiB needs 200 *
        // 0.5 * 0.5 = 50, so scale stops at 0.5.
        while (byteCount * scale * scale > maxSizeBytes) scale /= 2f
        // The smaller factor shrinks more, so it satisfies both the dimension and the byte limits.
        scale = minOf(pow2Scale, scale)

        // Clamped to at least 1, because createScaledBitmap rejects non-positive sizes.
        val scaledWidth = maxOf(1, (width * scale).toInt())
        val scaledHeight = maxOf(1, (height * scale).toInt())
        logDebugWithTag(
            "Loaded image is too large (${width}x${height}), " +
                    "scale to ${scaledWidth}x${scaledHeight}" +
                    " ($scale)", "BitmapExt"
        )
        // The receiver is not recycled. The caller still owns it.
        return Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, true)
    }
    // Returns the same instance, not a copy.
    return this
}

/**
 * Scales the bitmap to exactly the given size (the aspect ratio is not kept).
 */
fun Bitmap.scaleTo(width: Int, height: Int, filter: Boolean): Bitmap =
    Bitmap.createScaledBitmap(this, width, height, filter)

/*
 * Scale the bitmap to fit into the target size while keeping its aspect ratio.
 * A zero target dimension leaves the bitmap unchanged.
 */
fun Bitmap.scaleToFit(targetWidth: Int, targetHeight: Int): Bitmap {
    if (targetWidth == 0 || targetHeight == 0) return this
    val widthScale = targetWidth.toFloat() / width
    val heightScale = targetHeight.toFloat() / height
    // The smaller factor makes both sides fit. For example, 200x100 into 100x100 gives scales 0.5
    // and 1, so the result is 100x50.
    val scale = minOf(widthScale, heightScale)
    return when {
        // The limiting side gets the exact target, so it loses nothing to float truncation.
        widthScale < heightScale ->
            Bitmap.createScaledBitmap(this, targetWidth, (height * scale).toInt(), true)
        widthScale > heightScale ->
            Bitmap.createScaledBitmap(this, (width * scale).toInt(), targetHeight, true)
        else -> Bitmap.createScaledBitmap(this, targetWidth, targetHeight, true)
    }
}

/*
 * Compute the aspect ratio of the bitmap
 */
fun Bitmap.aspectRatio(): Float = if (height == 0) 0f else width.toFloat() / height.toFloat()

/*
 * Return true if any pixel in the square area of the given size centered at
 * (centerX, centerY) is not transparent, or if the bitmap is recycled.
 */
fun Bitmap.isAreaTransparent(centerX: Int, centerY: Int, size: Int): Boolean {
    // A recycled bitmap always yields true
    if (isRecycled) return true
    // Integer division makes an even size cover size + 1 pixels. For example, size 4 scans a 5x5
    // square.
    val offset = size / 2
    val left = centerX - offset
    val right = centerX + offset
    val top = centerY - offset
    val bottom = centerY + offset
    for (px in left..right) {
        for (py in top..bottom) {
            // Pixels outside the bitmap are skipped. An area fully outside the bitmap yields
            // false.
            if (px in 0 until width && py in 0 until height) {
                val pc = getPixel(px, py).colorOf()
                if (!pc.isTransparent())
                    return true
            }
        }
    }
    return false
}

/*
 * Return a transformed bitmap of the source bitmap
 */
fun Bitmap.cropToRect(rect: CBRect): Bitmap {
    // Clamps to the bitmap. A rect fully outside gives a non-positive size, which createBitmap
    // rejects.
    val left = maxOf(rect.left, 0)
    val top = maxOf(rect.top, 0)
    val right = minOf(rect.right, width)
    val bottom = minOf(rect.bottom, height)
    return Bitmap.createBitmap(
        this, left, top,
        right - left,
        bottom - top
    )
}

/*
 * Return a rotated bitmap by degrees
 */
fun Bitmap.rotateByDegrees(degree: Int): Bitmap = rotate(degree.toFloat())

/*
 * Return a rotated bitmap by degrees
 */
fun Bitmap.rotate(degrees: Float): Bitmap {
    // Zero returns the same instance.
    if (degrees == 0f) return this
    val matrix = Matrix()
    matrix.postRotate(degrees)
    // The result is sized to the rotated bounds. For example, 90 degrees swaps width and height.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * 50 * 1,048,576 = 52,428,800 bytes.
 */
const val maxSizeBytes = 50 shl 20 // 50 MiB

/**
 * Computed once on first access. The smaller of the two limits applies to both sides.
 */
val maxBitmapSize: Int by lazy {
    val canvas = Canvas()
    minOf(canvas.maximumBitmapHeight, canvas.maximumBitmapWidth)
}

/**
 * Returns the bounds of non-transparent pixels on the given bitmap, or
 * null if there are no opaque pixels.
 */
fun Bitmap.getOpaqueBounds(): Rect? {
    // Iterate over a row at a time and scan for the first non-transparent pixel.
    val padding = max(this.width, this.height)
    // Sized to hold either one full row or one full column.
    @Suppress("LocalVariableName") val _rectList = IntArray(padding)
    // Only the alpha byte is tested, so any non-zero alpha counts as opaque.
    fun hasOpaquePixel(fromIdx: Int, toIdx: Int) =
        (fromIdx..toIdx).any { _rectList[it] and 0xFF000000.toInt() != 0 }

    var top = 0
    var bottom = this.height
    var left = 0
    var right = this.width

    for (i in 0 until height) {
        getPixels(_rectList, 0, width, 0, i, width, 1)
        if (hasOpaquePixel(0, width - 1)) {
            top = i
            break
        }
        // There were no opaque pixels.
        if (i == height - 1) return null
    }
    for (i in (height - 1) downTo top) {
        getPixels(_rectList, 0, width, 0, i, width, 1)
        if (hasOpaquePixel(0, width - 1)) {
            bottom = i + 1
            break
        }

    }
    for (i in 0 until width) {
        // Stride 1 with width 1 reads column i as height consecutive ints.
        getPixels(_rectList, 0, 1, i, 0, 1, height)
        if (hasOpaquePixel(0, height - 1)) {
            left = i
            break
        }
    }
    for (i in (width - 1) downTo left) {
        getPixels(_rectList, 0, 1, i, 0, 1, height)
        if (hasOpaquePixel(0, height - 1)) {
            right = i + 1
            break
        }
    }
    return Rect(left, top, right, bottom)
}

fun InputStream.decodeSize(): Size {
    BitmapFactory.Options().apply {
        // No pixels are allocated and decodeStream returns null. Only outWidth and outHeight are
        // filled. The stream is consumed and not closed.
        inJustDecodeBounds = true
        BitmapFactory.decodeStream(this@decodeSize, null, this)
        return Size(outWidth, outHeight)
    }
}

/**
 * Compress this bitmap to a byte array.
 */
fun Bitmap.compressToBytes(
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 90
): ByteArray =
    ByteArrayOutputStream()
        .apply { compress(format, quality, this) }
        .toByteArray()

fun Bitmap.trimTransparentBorder(shrinkSize: Float = -1f): Bitmap? {
    val (shrinkMap, scale) = if (shrinkSize <= 0f) {
        Pair(
            this,
            1.0f
        )
    } else {
        // Coerced to at least 1, so it only shrinks. For example, 4000x2000 with shrinkSize 1000
        // scans at 1000x500 with scale 4.
        val shrinkScale = (max(width, height) / shrinkSize).coerceAtLeast(1.0f)
        Pair(
            Bitmap.createScaledBitmap(
                this, (width / shrinkScale).toInt(), (height / shrinkScale).toInt(), true
            ),
            shrinkScale
        )
    }
    // A fully transparent bitmap yields null.
    val bounds = shrinkMap.getOpaqueBounds() ?: return null

    // Bounds are mapped back to full size by scale. Truncation can shift edges by up to scale
    // pixels.
    return Bitmap.createBitmap(
        this, (bounds.left * scale).toInt(), (bounds.top * scale).toInt(),
        (bounds.width() * scale).toInt(), (bounds.height() * scale).toInt()
    )
}

/**
 * Create a recolored image based on the param which is generated by [ColorMatrix]
 * {@see ColorMatrix}
 *
 * @param matrix is parameters for [ColorMatrix]
 * @return a new image with the recolored
 */
fun Bitmap.applyColorMatrixValues(matrix: FloatArray): Bitmap {
    return applyColorMatrix(ColorMatrix(matrix))
}

/**
 * Create a recolored image based on the param which is generated by [ColorMatrix]
 * {@see ColorMatrix}
 *
 * @param colorMatrix is parameters for [ColorMatrix]
 * @return a new image with the recolored
 */
fun Bitmap.applyColorMatrix(colorMatrix: ColorMatrix): Bitmap {
    // Always ARGB_8888 whatever the source config. The source is left untouched.
    val destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(destBitmap).drawBitmap(this, 0f, 0f, Paint().apply {
        colorFilter = ColorMatrixColorFilter(colorMatrix)
    })
    return destBitmap
}

/**
 * Create a new Bitmap of cropping the shape of the input path.
 *
 * @param path is used for cropping the bitmap. ({@see Path})
 * @return a cropped bitmap covering the part of the path bounds inside the bitmap, or null
 *  if the path bounds are empty or lie outside of the bitmap.
 * @throws OutOfMemoryError if the cropped bitmap cannot be created.
 */
fun Bitmap.clipToPath(
    path: Path
): Bitmap? {
    // Passing true requests exact bounds rather than control-point bounds.
    val originBounds = RectF().also { path.computeBounds(it, true) }
    val invalidRegion = originBounds.run {
        Rect(
            left.toInt(),
            top.toInt(),
            right.toInt(),
            bottom.toInt()
        )
    }.takeUnless { it.isEmpty } ?: return null
    val destPaint = Paint().apply {
        isFilterBitmap = true
        color = Color.RED
        style = Paint.Style.FILL
        // SRC_IN keeps image pixels only where the path mask is already painted. Only the mask's
        // alpha matters, not its red color.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
    val sourceRectForBackground = Rect(0, 0, width, height)
    val region = Rect(sourceRectForBackground)

    // intersect narrows region in place. It returns false when the path bounds miss the bitmap.
    if (!region.intersect(invalidRegion))
        return null

    val croppedBitMap = Bitmap.createBitmap(
        region.width(),
        region.height(),
        Bitmap.Config.ARGB_8888
    ) ?: throw OutOfMemoryError("Cannot create clipped bitmap.")

    val originImageInRegion = Bitmap.createBitmap(
        this,
        region.left,
        region.top,
        region.width(),
        region.height()
    )

    // The mask must be drawn before the bitmap, or SRC_IN has no destination alpha to keep.
    Canvas(croppedBitMap).apply {
        save()
        // Shifts source coordinates of the path into the cropped bitmap's origin.
        translate(-region.left.toFloat(), -region.top.toFloat())
        drawPath(path, Paint().apply {
            color = Color.RED
            style = Paint.Style.FILL
        })
        restore()

        drawBitmap(
            originImageInRegion,
            0f,
            0f,
            destPaint
        )
    }
    return croppedBitMap
}

fun Bitmap.toPixelArray(): IntArray {
    // ALPHA_8 uses one byte per pixel, so byteCount equals the pixel count.
    return if (config == Bitmap.Config.ALPHA_8) {
        val pixels = IntArray(byteCount)
        getPixels(pixels, 0, width, 0, 0, width, height)
        pixels
    } else {
        // Four-byte configs give byteCount / 4 ints, in raw memory order.
        val pixels = IntBuffer.allocate(byteCount / 4)
        copyPixelsToBuffer(pixels)
        pixels.array()
    }
}

fun Bitmap.pixelHash(): Int {
    val buffer = ByteBuffer.allocate(byteCount)
    copyPixelsToBuffer(buffer)
    // Hash of raw pixel bytes. Identical content and config give equal hashes, but collisions are
    // possible.
    return buffer.array().contentHashCode()
}

fun IntArray.createFromPixels(width: Int, height: Int, config: Bitmap.Config): Bitmap =
    Bitmap.createBitmap(width, height, config).apply {
        copyPixelsFromBuffer(IntBuffer.allocate(size).apply {
            put(this@createFromPixels)
            // Without rewind, the position sits at the end and copyPixelsFromBuffer sees no
            // remaining data.
            rewind()
        })
    }

/**
 * Crops off the last column and/or row so that both dimensions are even.
 */
fun Bitmap.cropToEvenSize(): Bitmap {
    // do nothing if size is even
    if (width.isEven && height.isEven) return this

    // Drops the last odd column or row. For example, 101x100 becomes 100x100.
    return Bitmap.createBitmap(
        this, 0, 0,
        if (width.isOdd) width - 1 else width,
        if (height.isOdd) height - 1 else height
    )
}

/**
 * Reads the pixels of [region] into [inputArray], copies them row by row into [outputArray] and
 * returns [outputArray]
 */
fun Bitmap.copyRegionPixels(
    region: Rect,
    inputArray: IntArray,
    outputArray: IntArray
): IntArray {
    val regionWidth = region.width()
    val regionHeight = region.height()

    // Violations throw IllegalArgumentException.
    require(inputArray.size == width * height)
    require(outputArray.size == regionWidth * regionHeight)

    // Copy all the pixels
    getPixels(inputArray, 0, width, region.left, region.top, regionWidth, regionHeight)
    for (i in 0 until regionHeight) {
        // Compacts rows from stride width to regionWidth. With width 10 and region width 3, row 1
        // moves from index 10 to index 3.
        System.arraycopy(inputArray, i * width, outputArray, i * regionWidth, regionWidth)
    }

    return outputArray
}

fun decodeFile(file: File): Bitmap? {
    return try {
        BitmapFactory.Options().run {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            // decodeStream returns null for undecodable data. Thrown exceptions are logged and
            // also yield null.
            FileInputStream(file).use { BitmapFactory.decodeStream(it, null, this) }
        }
    } catch (e: Exception) {
        logError("Failed to load Bitmap from file: ${file.path}")
        null
    }
}

fun String.decodeBase64(): Bitmap =
    Base64.decode(split(",").last(), Base64.NO_WRAP).run {
        BitmapFactory.decodeByteArray(this, 0, this.size)
    }

fun Bitmap.encodeToBase64(
    includeWebFormatPrefix: Boolean = false,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 80
): String {
    val bytes = ByteArrayOutputStream().use { outputStream ->
        compress(format, quality, outputStream)
        outputStream.toByteArray()
    }
    // NO_WRAP keeps the output on a single line.
    val base64String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    if (!includeWebFormatPrefix) return base64String
    // Builds a data URI prefix for the chosen format.
    val encodeHeader = when (format) {
        Bitmap.CompressFormat.JPEG -> "image/jpeg"
        Bitmap.CompressFormat.PNG -> "image/png"
        Bitmap.CompressFormat.WEBP -> "image/webp"
        else -> if (format.name.startsWith("WEBP_")) "image/webp" else error("unrecognized format")
    }
    return "data:$encodeHeader;base64,$base64String"
}
