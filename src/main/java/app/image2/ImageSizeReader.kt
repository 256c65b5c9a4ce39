/*
 * Reads an image's original size by choosing an image source from the URL scheme, turning any
 * failure into null.
 */
package app.image2

import android.net.Uri
import com.garviria.common.CBSize
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.source.ImageSource

object ImageSizeReader {

    /**
     * The Uri is percent-decoded first, so escaped characters reach the source as plain text.
     */
    fun getImageSize(uri: Uri):CBSize? = Uri.decode(uri.toString()).let {
        getImageSizeFromUrl(it)
    }

    /**
     * Returns null if the size can't be read.
     */
    fun getImageSizeFromUrl(url: String): CBSize?{
        // Any exception from scheme detection or size reading is caught here and becomes null.
        return runCatching {
            val scheme = UriScheme.schemeOf(url)
            ImageSource
                .forScheme(scheme)
                .getOriginalImageSize(url)
        }.getOrNull()
    }
}
