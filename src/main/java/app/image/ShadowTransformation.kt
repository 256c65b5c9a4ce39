/*
 * Glide bitmap transformation that draws the image onto a larger ARGB_8888 bitmap with an
 * anti-aliased, unoffset shadow of the given radius and color around it. Equality compares radius
 * and color, while the disk cache key written here is a fixed string.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class ShadowTransformation(
    private val shadowRadius: Int,
    private val shadowColor: Int
) : BitmapTransformation() {

    private val cacheKey = "com.garviria.widget.glide.ShadowTransformation"
    private val cacheKeyBytes = cacheKey.toByteArray()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The bitmap grows by the radius on every side so the shadow has room: a 100x80 image with
        // radius 8 gives 116x96.
        val result = Bitmap.createBitmap(
            toTransform.width + (shadowRadius * 2),
            toTransform.height + (shadowRadius * 2),
            Bitmap.Config.ARGB_8888
        )
        Canvas(result).run {
            val paint = Paint().apply {
                isAntiAlias = true
                setShadowLayer(shadowRadius.toFloat(), 0F, 0F, shadowColor)
            }

            // Drawing at (radius, radius) centres the original inside the padded bitmap.
            drawBitmap(toTransform, shadowRadius.toFloat(), shadowRadius.toFloat(), paint)
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        return other is ShadowTransformation &&
            other.shadowRadius == shadowRadius &&
            other.shadowColor == shadowColor
    }

    override fun hashCode(): Int {
        // Combines the fixed key's hash with radius and then color by the usual multiply-by-31
        // scheme, covering the same fields that equals compares.
        return 31 * (31 * cacheKey.hashCode() + shadowRadius) + shadowColor
    }
}
