package app.codec

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

fun String.toBitmap(): Bitmap {
    // Anything up to the last comma is dropped, so both a data URL and a bare Base64 string
    // decode.
    val decodedString: ByteArray = Base64.decode(this.split(",").last(), Base64.NO_WRAP)
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
}

/**
 * Encodes bitmap into data url.
 *
 * @param includeWebFormatPrefix whether to include `data:image/jpeg;base64,` as web format prefix.
 * @param format compressing format
 * @param quality compressing quality
 *
 * @return base64 encoded data url
 */
internal fun Bitmap.toBase64DataUri(
    includeWebFormatPrefix: Boolean = false,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 80
) = ByteArrayOutputStream().use {
    // PNG is lossless and ignores quality.
    this.compress(format, quality, it)
    Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
}.let { if (includeWebFormatPrefix) "data:${format.mimeType()};base64,$it" else it }

/**
 * Only called when the prefix is requested, so other formats still encode without one.
 */
private fun Bitmap.CompressFormat.mimeType() = when (this) {
    Bitmap.CompressFormat.JPEG -> "image/jpeg"
    Bitmap.CompressFormat.PNG -> "image/png"
    Bitmap.CompressFormat.WEBP -> "image/webp"
    else -> error("unrecognized format")
}
