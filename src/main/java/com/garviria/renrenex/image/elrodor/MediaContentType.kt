package com.garviria.renrenex.image.elrodor

import android.graphics.BitmapFactory
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.InputStream

/**
 * Checks the content type of images and the validity in their content.
 */
enum class MediaContentType {
    Gif,
    Jpeg,
    Png,
    WebpStatic,
    WebpAnimated,
    Heic,
    UnknownStatic,

    /**
     * A WebP named only by its mime type, which does not tell static from animated.
     */
    WebpUnknown,

    /** A video (MP4): recipe resources of video scraps carry it. */
    Mp4;

    val isGif: Boolean
        get() = this == Gif
    val isJpeg: Boolean
        get() = this == Jpeg
    val isPng: Boolean
        get() = this == Png
    val isStaticWebP: Boolean
        get() = this == WebpStatic

    val isAnimatedWebP: Boolean
        get() = this == WebpAnimated

    val isHeic: Boolean
        get() = this == Heic

    /**
     * UnknownStatic counts as static, so anything the platform can decode is supported.
     */
    val isStaticImage: Boolean
        get() = this.isJpeg || this.isPng || this.isStaticWebP || this.isHeic || this == UnknownStatic

    val isSupportedImageType: Boolean
        get() = this.isGif || this.isStaticImage || this.isAnimatedWebP

    val isEmpty: Boolean get() = false

    /** True for a type that tells nothing about the content: a still image of unknown format or a WebP of unknown kind. */
    fun isUnknown(): Boolean = this == UnknownStatic || this == WebpUnknown

    companion object {
        /**
         * Maps a full mime type such as "image/png" to its content type; "image/webp" gives
         * WebpUnknown and an unrecognised type gives null.
         */
        fun fromMimeType(mimeType: String): MediaContentType? =
            when (mimeType.substringBefore(';').trim().lowercase()) {
                "image/gif" -> Gif
                "image/jpeg", "image/jpg" -> Jpeg
                "image/png" -> Png
                "image/webp" -> WebpUnknown
                "image/heic", "image/heif" -> Heic
                else -> null
            }

        /**
         * Like fromInputStream, but content that is missing or not a supported image throws
         * IllegalArgumentException.
         */
        suspend fun fromStream(getStream: () -> InputStream?): MediaContentType =
            fromInputStream(getStream)
                ?: throw IllegalArgumentException("unsupported or missing media content")

        /**
         * Opens the stream on the IO dispatcher and always closes it. A null stream from the
         * supplier yields null.
         */
        suspend fun fromInputStream(getStream: () -> InputStream?): MediaContentType? = withContext(Dispatchers.IO) {
            val stream = getStream()
            if (stream == null) null else stream.use { fromInputStream(it) }
        }

        private suspend fun fromInputStream(stream: InputStream): MediaContentType? = withContext(Dispatchers.IO) {
            BufferedInputStream(stream).use {

                with(DefaultImageHeaderParser()) {
                    // Lets detectUnknown rewind after the header parser has read. The parser must
                    // read no more than 1024 bytes for that reset to work.
                    it.mark(1024)
                    when (getType(it)) {
                        ImageHeaderParser.ImageType.GIF -> Gif
                        ImageHeaderParser.ImageType.PNG_A,
                        ImageHeaderParser.ImageType.PNG,
                        -> Png
                        ImageHeaderParser.ImageType.JPEG -> Jpeg
                        ImageHeaderParser.ImageType.WEBP_A, ImageHeaderParser.ImageType.WEBP -> WebpStatic
                        ImageHeaderParser.ImageType.ANIMATED_WEBP -> WebpAnimated
                        // AVIF and RAW headers map to null, so they count as unsupported.
                        ImageHeaderParser.ImageType.AVIF, // AV1 Image File Format
                        ImageHeaderParser.ImageType.ANIMATED_AVIF, // animated AV1 Image File Format
                        ImageHeaderParser.ImageType.RAW,
                        -> null
                        ImageHeaderParser.ImageType.UNKNOWN -> it.detectUnknown()
                    }
                }
            }
        }

        private suspend fun BufferedInputStream.detectUnknown(): MediaContentType? {
            // Rewinds to the mark so the HEIC and bounds checks start at byte zero.
            reset()
            return when {
                isHeicFile(this) -> {
                    Heic
                }
                isStaticImage(this) -> {
                    UnknownStatic
                }
                else -> null
            }
        }

        // Decodes only the bounds to see whether the platform can read the image.
        private fun isStaticImage(stream: InputStream): Boolean {
            // Only the bounds are decoded, so no pixel memory is allocated. Non-positive
            // dimensions mean the decode failed.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(stream, null, options)
            return options.outWidth > 0 && options.outHeight > 0
        }

        suspend fun isHeicFile(stream: InputStream): Boolean = withContext(Dispatchers.IO) {
            val skipLength = 8
            val brandLength = 4
            val heicBrand = "heic".toByteArray()
            val buffer = ByteArray(brandLength)

            val markLimit = 100
            stream.mark(markLimit)
            var isHeic = false
            var scanned = 0
            // Skips 8 bytes and compares the next 4 with "heic". It repeats every 12 bytes
            // (offsets 8, 20, 32…) and stops on a short skip or read, or at the mark limit.
            while (scanned + skipLength + brandLength <= markLimit &&
                skipLength.toLong() == stream.skip(skipLength.toLong())
            ) {
                if (brandLength == stream.read(buffer)) {
                    scanned += skipLength + brandLength
                    if (buffer.contentEquals(heicBrand)) {
                        isHeic = true
                        break
                    }
                } else {
                    break
                }
            }
            // Rewinds so isStaticImage reads from the start.
            stream.reset()
            isHeic
        }
    }
}
