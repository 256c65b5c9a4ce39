/*
 * Adapts Glide's VideoDecoder for asset file descriptors to this app's DataHolder output: the
 * inner decoder yields a Bitmap, which is wrapped in a BitmapHolder and returned as a
 * CbImageResource sharing the same bitmap pool.
 */
package imagedecode

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder

class AssetFileDescriptorImageDecoder(
    private val bitmapPool: BitmapPool,
) : ResourceDecoder<AssetFileDescriptor, DataHolder<*>> {

    private val bitmapDecoder: ResourceDecoder<AssetFileDescriptor, Bitmap> = VideoDecoder.asset(bitmapPool)

    override fun decode(
        source: AssetFileDescriptor,
        width: Int,
        height: Int,
        options: Options
    ): Resource<DataHolder<*>>? {
        // A null from the inner decoder is returned as is, so Glide can try another decoder.
        val bitmapResource = bitmapDecoder.decode(source, width, height, options) ?: return null
        val bitmap: Bitmap = bitmapResource.get()
        return CbImageResource(BitmapHolder(bitmap), bitmapPool)
    }

    /**
     * Accepts every source without looking at its contents.
     */
    override fun handles(source: AssetFileDescriptor, options: Options): Boolean {
        return true
    }
}
