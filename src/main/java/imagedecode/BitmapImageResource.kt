/*
 * Glide resource that exposes a decoded bitmap holder while sizing, preparing and releasing the
 * underlying Bitmap for Glide's cache and pool.
 */
package imagedecode

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.Initializable
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.util.Util
import com.garviria.renrenex.common.model.BitmapHolder

/**
 * The placeholder of [DataHolder].
 * Wraps the bitmap in [DataHolder].
 */
class BitmapImageResource(
    private val staticImage: BitmapHolder,
    private val bitmapPool: BitmapPool
) : Resource<BitmapHolder>, Initializable {
    private val bitmap: Bitmap = staticImage.data

    /**
     * Reports the bitmap's byte count; for example, 1000x750 in ARGB_8888 at four bytes per pixel
     * gives 3,000,000.
     */
    override fun getSize(): Int = Util.getBitmapByteSize(bitmap)

    override fun recycle() {
        // Returns the bitmap to the pool for reuse, so the holder must not be drawn afterwards.
        bitmapPool.put(bitmap)
    }

    override fun initialize() {
        bitmap.prepareToDraw()
    }

    override fun get(): BitmapHolder = staticImage

    override fun getResourceClass() = BitmapHolder::class.java
}
