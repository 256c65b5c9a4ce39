/*
 * Decodes a raw image buffer for Glide into one of three holders: GIF data stays as undecoded
 * bytes, WebP goes through the WebP decoder to a drawable, and every other format goes through the
 * Downsampler to a bitmap. The chosen holder is wrapped in CbImageResource, which picks size and
 * recycling behavior by holder type.
 */
package imagedecode

import android.graphics.Bitmap
import com.bumptech.glide.integration.webp.WebpHeaderParser
import com.bumptech.glide.integration.webp.decoder.ByteBufferWebpDecoder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.common.model.DrawableHolder
import java.nio.ByteBuffer

/**
 * Decode CbImage for glide.
 */
class CbImageDecoder(
    private val downsampler: Downsampler,
    private val parsers: List<ImageHeaderParser>,
    private val bitmapPool: BitmapPool,
    private val byteBufferWebpDecoder: ByteBufferWebpDecoder,
) : ResourceDecoder<ByteBuffer, DataHolder<*>> {

    override fun decode(source: ByteBuffer, width: Int, height: Int, options: Options): Resource<DataHolder<*>>? {
        // Header sniffing advances the buffer position, so each check is followed by a rewind;
        // without it the next reader would start mid-buffer.
        val isGif = ImageHeaderParserUtils.getType(parsers, source) == ImageHeaderParser.ImageType.GIF
        source.rewind()
        val is_webp_type = WebpHeaderParser.getType(source)
        source.rewind()
        val isWebp = is_webp_type != WebpHeaderParser.WebpImageType.NONE_WEBP

        val cb_img: DataHolder<*>
        if (isGif) {
            // GIF is tested first; the copy is sized by the buffer's capacity and read from
            // position zero after the rewind.
            val data = ByteArray(source.capacity())
            source.get(data)
            cb_img = ByteHolder(data)
        } else if (isWebp) {
            // Any WebP type, static or animated, becomes a drawable; a null decoder result makes
            // this method return null, so Glide treats the decode as failed.
            val decoded_drawable: WebpDrawable =
                byteBufferWebpDecoder.decode(source, width, height, options)?.get() ?: return null
            cb_img = DrawableHolder(decoded_drawable)
        } else {
            // Width and height go to the Downsampler as the target size, so a large image may be
            // decoded at reduced size.
            val decoded_bitmap: Bitmap = downsampler.decode(source, width, height, options)?.get() ?: return null
            cb_img = BitmapHolder(decoded_bitmap)
        }

        return CbImageResource(cb_img, bitmapPool)
    }

    /**
     * Claims every buffer, so this decoder is tried for any ByteBuffer source it is registered
     * for.
     */
    override fun handles(source: ByteBuffer, options: Options) = true
}
