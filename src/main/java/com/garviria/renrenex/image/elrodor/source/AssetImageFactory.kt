/*
 * Loads images bundled in the app's assets. SVG urls are rendered to a bitmap, GIF urls come back
 * as raw bytes, and everything else is decoded into a bitmap that is downsampled and, for exact
 * sizes, scaled. Every read goes through openAsset, which first resolves background urls into a
 * starter directory and then falls back to a .webp file when the asset won't open. A plain bitmap
 * load opens the asset twice: once for its bounds and once for its pixels.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.BitmapLoader
import com.garviria.util.android.ext.scaleToFit
import com.garviria.util.config.AppConstants
import com.garviria.util.file.FileUtils
import app.image2.SvgRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class AssetImageFactory(private val context: Context) : ImageSource {
    private val sourceType = UriScheme.ASSETS

    private fun loadBytes(url: String): ByteHolder {
        return openAsset(url).use { ByteHolder(it.readBytes()) }
    }

    private fun loadBitmap(url: String, size: DisplaySize): BitmapHolder {
        val options = createDecodeOptions(url, size)

        val bitmap = openAsset(url).use { stream ->
            BitmapFactory.decodeStream(stream, null, options)
        } ?: throw IOException("can't decode bitmap, this url is not available : $url")
        // At the screen's density, which a decoded bitmap carries on a device.
        bitmap.density = context.resources.displayMetrics.densityDpi
        // Only an exact size is resized here. Any other size keeps whatever dimensions the sampled
        // decode produced.
        val maybeScaledBitmap = if (size.isExactSize) {
            bitmap.scaleToFit(size.width, size.height)
        } else {
            bitmap
        }

        return BitmapHolder(maybeScaledBitmap)
    }

    private fun loadSvg(url: String): BitmapHolder {
        val svgUrl = Uri.parse(url)
        // Each query parameter name is paired with its value, and the resulting map is passed to
        // the renderer.
        val params = svgUrl.queryParameterNames
            .map { name -> name to svgUrl.getQueryParameter(name)!! }
            .toMap()

        val svg = String(openAsset(url).use { FileUtils.readStream(it) })
        return BitmapHolder(SvgRenderer.renderSvgToBitmap(svg, params))
    }

    private fun resolveAssetUrl(url: String): String {
        if (!url.contains("backgrounds")) {
            return sourceType.removePrefix(url)
        }
        /**
         * Background urls without one of the starter directories are looked up
         * in the starter color directory first, then in the starter pattern directory.
         */
        val checkDefaultDirectory = url.contains("com.garviria.RenreNex.Background.startercolor") ||
            url.contains("com.garviria.RenreNex.Background.starterbgpattern")
        if (checkDefaultDirectory) {
            return sourceType.removePrefix(url)
        } else {
            val fileName = url.split("/").last()
            val color = "assets://backgrounds/com.garviria.RenreNex.Background.startercolor/$fileName"
            return try {
                // The stream is opened and closed only to test whether the file exists. This probe
                // has no webp fallback.
                context.resources.assets.open(sourceType.removePrefix(color)).close()
                sourceType.removePrefix(color)
            } catch (e: FileNotFoundException) {
                val pattern = "assets://backgrounds/com.garviria.RenreNex.Background.starterbgpattern/$fileName"
                context.resources.assets.open(sourceType.removePrefix(pattern)).close()
                sourceType.removePrefix(pattern)
            }
        }
    }

    private fun openAsset(url: String): InputStream {
        return openAssetOrWebp(resolveAssetUrl(url))
    }

    private fun createDecodeOptions(url: String, size: DisplaySize): BitmapFactory.Options {
        val bitmapOriginalSize = getOriginalImageSize(url)
        // The sample size is derived from the original width and the requested width. An
        // unspecified size decodes at full resolution with a sample size of 1.
        val sampleSize = if (with(DisplaySize) { size.isSpecified() }) {
            //  when size is not full screen
            BitmapLoader.calculateInSampleSize(
                    bitmapOriginalSize.width,
                    size.width)
        } else {
            // we load full screen image
            1
        }

        return BitmapFactory.Options().apply {
            inPreferredConfig = AppConstants.BITMAP_CONFIG
            inSampleSize = sampleSize
        }
    }

    private fun isGifUrl(url: String) = url.endsWith(".gif")
    private fun isSvgUrl(url: String) = url.endsWith(".svg")

    /**
     * Any failure, not only a missing file, triggers the retry: "a.png" becomes "a.webp", and a
     * name without a dot simply gets ".webp" appended. If the retry also fails, its exception
     * propagates.
     */
    private fun openAssetOrWebp(url: String): InputStream = runCatching {
        context.resources.assets.open(url)
    }.getOrElse {
        // falls back to webp when the asset can't be opened
        context.resources.assets.open(url.substringBeforeLast(".") + ".webp")
    }

    override suspend fun getMediaContentType(url: String): MediaContentType =
        withContext(Dispatchers.Default) {
            // GIF is recognised from the extension alone, without opening the asset. Other files
            // are identified from their content.
            if (isGifUrl(url)) {
                MediaContentType.Gif
            } else {
                MediaContentType.fromStream {
                    openAsset(url)
                }
            }
        }

    /**
     * The format is chosen by suffix, and the requested size only affects the plain bitmap path.
     */
    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> = when {
        isSvgUrl(url) -> loadSvg(url)
        isGifUrl(url) -> loadBytes(url)
        else -> loadBitmap(url, size)
    }

    override fun getOriginalImageSize(url: String): CBSize {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. If decoding fails, both are reported as -1.
        openAsset(url).use { stream ->
            BitmapFactory.decodeStream(stream, null, options)
        }

        return CBSize(options.outWidth, options.outHeight)
    }
}
