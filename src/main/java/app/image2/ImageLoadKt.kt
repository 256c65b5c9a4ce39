/*
 * Picks the Glide load path from the string's scheme. Remote URLs are passed through, and file
 * URLs become a File with the scheme prefix removed.
 */
package app.image2

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import java.io.File

fun RequestManager.loadUrl(url: String): RequestBuilder<Drawable> {
    return when (UriScheme.schemeOf(url)) {
        // Load a remote image
        UriScheme.HTTP, UriScheme.HTTPS -> load(url)

        // Load a local image
        UriScheme.FILE -> load(File(UriScheme.FILE.removePrefix(url)))

        else -> {
            // Empty strings skip the error log, but all unrecognised strings are still passed to
            // Glide as they are.
            if (url.isNotEmpty()) {
                DebugException("Try to load invalid url: $url at [loadCBSourceUrl]")
                        .logException(Logger.Severity.ERROR, null)
            }
            load(url)
        }
    }
}
