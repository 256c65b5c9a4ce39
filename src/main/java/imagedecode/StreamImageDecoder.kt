/*
 * Decodes an image stream into one of three DataHolder kinds according to its header. GIFs are
 * kept as raw bytes in a ByteHolder. WebP images go through Glide's WebP stream decoder into a
 * DrawableHolder. All other formats go through the Downsampler-based bitmap decoder into a
 * BitmapHolder. The chosen holder is returned as a CbImageResource with the bitmap pool.
 */
package imagedecode

import android.graphics.Bitmap
import com.bumptech.glide.integration.webp.WebpHeaderParser
import com.bumptech.glide.integration.webp.decoder.ByteBufferWebpDecoder
import com.bumptech.glide.integration.webp.decoder.StreamWebpDecoder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.common.model.DrawableHolder
import java.io.InputStream

class StreamImageDecoder(
    private val downsampler: Downsampler,
    private val parsers: List<ImageHeaderParser>,
    private val bitmapPool: BitmapPool,
    private val arrayPool: ArrayPool,
    private val byteBufferWebpDecoder: ByteBufferWebpDecoder,
) : ResourceDecoder<InputStream, DataHolder<*>> {

    private val bitmapDecoder: ResourceDecoder<InputStream, Bitmap> =
        StreamBitmapDecoder(downsampler, arrayPool)

    private val webpDecoder: ResourceDecoder<InputStream, WebpDrawable> =
        StreamWebpDecoder(byteBufferWebpDecoder, arrayPool)

    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: Options
    ): Resource<DataHolder<*>>? {

        // The WebP type is read from the stream header before the general format check, and the
        // result is used only when that check does not report a GIF.
        val type = WebpHeaderParser.getType(source, arrayPool)
        val isWebpImage = type != WebpHeaderParser.WebpImageType.NONE_WEBP

        // Decides which holder to build; a GIF match wins even if the header parser also reported
        // a WebP type.
        val imageExist = when (ImageHeaderParserUtils.getType(parsers, source, arrayPool)) {
            // GIFs are kept as their raw bytes
            ImageHeaderParser.ImageType.GIF -> {
                // The whole remaining stream is read into memory and the stream is closed here, so
                // the caller's stream is spent after a GIF.
                source.readBytes()
                    .also { source.close() }
                    .let { ByteHolder(it) }
            }
            else -> {
                // Any WebP variant, not only animated ones, is decoded to a WebpDrawable.
                if (isWebpImage) {
                    // A null from the WebP decoder leaves decode early with null, skipping the
                    // CbImageResource.
                    webpDecoder
                        .decode(source, width, height, options)
                        ?.get()
                        ?.let { DrawableHolder(it) }
                        ?: return null
                } else {
                    // Non-GIF, non-WebP data becomes a Bitmap; a null result again returns null
                    // from decode.
                    bitmapDecoder
                        .decode(source, width, height, options)
                        ?.get()
                        ?.let { BitmapHolder(it) }
                        ?: return null
                }
            }
        }

        return CbImageResource(imageExist, bitmapPool)
    }

    override fun handles(
        source: InputStream,
        options: Options
    ): Boolean {
        // Every stream is claimed, so format choice happens entirely inside decode.
        return true
    }
}
