package deeplink

import android.net.Uri
import android.os.Bundle

/**
 * The app link a push carries in its "link" data value. A push without one links to the
 * create page, the hub's middle page.
 */
class NotificationLink(val uri: Uri) {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NotificationLink =
            NotificationLink(Uri.parse(bundle.getString("link").takeUnless { it.isNullOrBlank() } ?: "renrenex:/create"))
    }
}
