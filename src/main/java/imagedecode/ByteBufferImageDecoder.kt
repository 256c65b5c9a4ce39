/*
 * Turns a ByteBuffer into a DataHolder by letting Glide's VideoDecoder extract a Bitmap and
 * wrapping it in a BitmapHolder inside a CbImageResource. The resource is built with the same pool
 * the inner decoder was created with.
 */
package imagedecode

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import java.nio.ByteBuffer

class ByteBufferImageDecoder(
    private val bitmapPool: BitmapPool,
) : ResourceDecoder<ByteBuffer, DataHolder<*>> {

    private val bitmapDecoder: ResourceDecoder<ByteBuffer, Bitmap> = VideoDecoder.byteBuffer(bitmapPool)

    override fun decode(
        source: ByteBuffer,
        width: Int,
        height: Int,
        options: Options
    ): Resource<DataHolder<*>>? {
        // The inner decoder may return null; that null ends decoding here.
        val bitmapResource = bitmapDecoder.decode(source, width, height, options) ?: return null
        val bitmap: Bitmap = bitmapResource.get()
        return CbImageResource(BitmapHolder(bitmap), bitmapPool)
    }

    /**
     * Every buffer is accepted, with no header check.
     */
    override fun handles(source: ByteBuffer, options: Options): Boolean {
        return true
    }
}
